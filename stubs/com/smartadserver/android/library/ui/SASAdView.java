// Stand-in for the Smart AdServer SDK: a placeholder ad view whose loads answer at once, no network.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

public abstract class SASAdView extends View {

    public interface AdResponseHandler {

        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {

        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {

        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private Location location;
    private int timeout;
    private volatile boolean destroyed;

    protected SASAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF2E7D32);
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Site, page, format, master and target are ignored and timeout is only kept; adLoadingFailed
     * never fires, whereas the Smart AdServer SDK requests an ad for them.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler, int timeout) {
        this.timeout = timeout;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (handler != null) {
                    handler.adLoadingCompleted(new SASAdElement());
                }
                onLoadAnswered();
            }
        });
    }

    /**
     * Runs on the main thread right after a load has answered.
     */
    protected void onLoadAnswered() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
