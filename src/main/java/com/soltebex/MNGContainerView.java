/*
 * Keeps a banner in a layout and reloads it on a fixed period. The constructor creates a factory,
 * requests a first banner and, for a positive rate, posts a Runnable on a Handler. Each run asks
 * the factory for a new banner with this view as listener, and both the load and the fail callback
 * post the next run. Detaching from the window removes the pending run and drops the factory,
 * after which runs do nothing.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

class MNGContainerView extends RelativeLayout implements MNGBannerListener {

    private final String TAG = SolteBexFactory.class.getSimpleName();
    private String _placementId;
    private Context _context;
    private SolteBexFactory _bannerFactory;
    private MNGFrame _mngFrame;
    private MNGPreference _mngPreference;
    private int _refreshRate;
    private Handler _handler;
    private Runnable _runnable;

    public MNGContainerView(final Context context, final MNGFrame mngFrame,
            final MNGPreference mngPreference, final String placementId, final int refreshRate) {
        super(context);
        _mngFrame = mngFrame;
        _context = context;
        _placementId = placementId;
        // Seconds become milliseconds for postDelayed: a rate of 30 gives 30000, and zero or less
        // means the constructor schedules no refresh.
        _refreshRate = refreshRate * 1000;
        _mngPreference = mngPreference;
        _handler = new Handler();

        _runnable = new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        };

        _bannerFactory = new SolteBexFactory(_context);
        _bannerFactory.requestSimpleAdBanner();
        if (_refreshRate > 0) {
            _handler.postDelayed(_runnable, _refreshRate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseMemory();
        super.onDetachedFromWindow();
    }

    /**
     * Can run more than once: the factory is null-checked before release and then set to null, so
     * a later refreshBanner does nothing.
     */
    public void releaseMemory() {
        _handler.removeCallbacks(_runnable);
        if (_bannerFactory != null) {
            _bannerFactory.releaseMemory();
        }
        _bannerFactory = null;
    }

    private void refreshBanner() {
        if (_placementId != null) {
            if (_bannerFactory != null) {
                _bannerFactory.setPlacementId(_placementId);
                _bannerFactory.setBannerListener(this);
                _bannerFactory.createBanner(_mngFrame, _mngPreference);
            }
        }
    }

    @Override
    public void bannerDidLoad(View banner) {

        MNGDebugLog.d(TAG, "banner did refresh");

        // The old banner is removed first, so the layout holds only the newest one.
        removeAllViews();
        addView(banner);
        _handler.postDelayed(_runnable, _refreshRate);
    }

    @Override
    public void bannerDidFail(Exception exception) {
        MNGDebugLog.e(TAG, "banner did fail to refresh " + exception.toString());
        // A failure still posts the next run, so one failed load does not end the refresh cycle.
        _handler.postDelayed(_runnable, _refreshRate);
    }

}
