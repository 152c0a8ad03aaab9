/*
 * Adapts an external ad SDK to the SolteBex adapter interface for banner, native and interstitial
 * ads. The constructor reads the SDK token and secret from the parameters and prepares a static
 * SDK instance. Each create method checks those keys, starts the SDK and arms a Timer for 100 ms.
 * When the Timer fires, onTimeOut checks on a new thread whether an ad of the requested kind is
 * available and tells the matching listener; if none is, it waits once more, up to the full
 * time-out, and then reports a TimeoutException. releaseMemory tears down the SDK state and the
 * timer under the same lock the checks use.
 */
package com.soltebex;

import android.content.Context;

import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGTimeOutListener;
import com.soltebex.task.MNGTimeOutTask;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("unused")
public class MNGNorviNexAdapter extends SolteBexAdapter implements MNGTimeOutListener {

    /**
     * Static, so every instance shares one SDK object and the keys of the last constructed
     * adapter; each constructor call reconfigures it.
     */
    private static AFAdSDK _adSdk;

    private Timer _timer;

    private static String _MNGAPIKEY;
    private static String _MNGAPISECRET;
    private MNGFrame _frame;
    private AFAdSDKSashimiView _banner;
    /**
     * Delay in ms before the first availability check after a create call; the second check waits
     * for the rest of _timeOut.
     */
    private int _synchronizedTime = 100;
    
    /**
     * Frame height in dp that decides the format: below 250 gives the minimal format, and 250 or
     * more gives the extended one.
     */
    private final int _sashimiFormatExtendedHeight = 250;

    private final String TAG = MNGNorviNexAdapter.class.getSimpleName();
    /**
     * True until the first failed check and only ever cleared, so an adapter gets at most one
     * extra wait in its lifetime.
     */
    private boolean _waiting = true;

    public MNGNorviNexAdapter(final HashMap<String, String> parameters,
            final Context context) {
        super(parameters, context);

        // A key missing from the map leaves null here, which isValidId then rejects before any
        // request starts.
        _MNGAPIKEY = _parameters.get("sdkToken");
        _MNGAPISECRET = _parameters.get("secretKey");

        // The SDK is prepared once, here; the create methods only call onStart.
        _adSdk = AFSDKFactory.getAFAdSDK().setAPIKey(_MNGAPIKEY).setAPISecret(_MNGAPISECRET);
        _adSdk.prepare(_context);
    }

    @Override
    public boolean createInterstitial(final MNGPreference preference, final boolean autoLoadInterstitial) {

        boolean result = true;

        // Without both keys nothing is started, and false tells the caller that no request was
        // made.
        if (!isValidId()) {
            result = false;
        } else {

            _adSdk.onStart(_context);
            // Only dismissal is forwarded to the listener; load and fail are reported from
            // onTimeOut by polling, because the load callbacks here are empty.
            _adSdk.setEventsDelegate(new AFAdSDKEventsDelegate() {
                @Override
                public void onAdUnitInitialized() {
                }

                @Override
                public void onEngageSDKInitialized() {
                }

                @Override
                public void onLeaveApplication() {
                }

                @Override
                public void onAdsLoaded() {
                }

                @Override
                public void onModalAdPreDisplay() {
                }

                @Override
                public void onModalAdDisplayed() {
                }

                @Override
                public void onModalAdPreDismiss() {
                }

                @Override
                public void onModalAdDismissed() {
                    // Null-checked because no interstitial listener may have been set.
                    if (_interstitialListener != null) {
                        _interstitialListener.interstitialDisappear();
                    }
                }

                @Override
                public void onModalAdAvailable() {
                }

                @Override
                public void onInStreamAdAvailable() {
                }

                @Override
                public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError afsdkError) {
                }
            });
            checkOutTimeOutPriority();
            // The first check runs after 100 ms; onTimeOut then decides whether to wait longer.
            scheduletimer(_synchronizedTime);

        }
        return result;
    }

    @Override
    public boolean createBanner(final MNGFrame frame, final MNGPreference preference) {
        boolean result = true;
        if (!isValidId()) {
            result = false;
        } else {
            // A null frame falls back to the default size, so onTimeOut has a width and height to
            // read.
            if (frame != null) {
                _frame = frame;
            } else {
                _frame = new MNGFrame(MNGConstants.DEFAULT_WIDTH, MNGConstants.DEFAULT_HEIGHT);
            }

            _adSdk.onStart(_context);
            // Replaces any delegate set by an earlier interstitial request, so banners register no
            // SDK callbacks.
            _adSdk.setEventsDelegate(null);
            checkOutTimeOutPriority();
            scheduletimer(_synchronizedTime);

        }
        return result;
    }

    @Override
    public boolean createNative(MNGPreference preference) {
        boolean result = true;
        if (!isValidId()) {
            result = false;
        } else {
            // Native requests take no frame, so the default size decides both the format and the
            // pixel size in onTimeOut.
            _frame = new MNGFrame(MNGConstants.DEFAULT_WIDTH, MNGConstants.DEFAULT_HEIGHT);
            _adSdk.onStart(_context);
            _adSdk.setEventsDelegate(null);
            checkOutTimeOutPriority();
            scheduletimer(_synchronizedTime);
        }
        return result;
    }

    /******
     * Testing if Ad has already been loaded
     ******/
    @Override
    public void onTimeOut() {
        // Runs on a fresh thread. The checks and listener calls happen inside _lock, so
        // listeners are not called on the UI thread.
        new Thread(new Runnable() {
            @SuppressWarnings("static-access")
            public void run() {
                synchronized (_lock) {
                    // releaseMemory clears _timer under this lock: a released adapter checks and
                    // schedules nothing more.
                    if (_timer == null) {
                        return;
                    }
                    // Banner and native share the sashimi path and differ only in which listener
                    // is told the result.
                    switch (_adsType) {
                        case SolteBexTypeBanner:
                        case SolteBexTypeNative:
                            // The format checked is the one requested below for this frame.
                            if (_adSdk
                                    .numberOfSashimiAdsAvailableForFormat(_frame.getHeight() < _sashimiFormatExtendedHeight
                                            ? AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal
                                            : AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatExtended) != 0) {
                                // These are final locals because the size provider below captures
                                // them, and the SDK may call it after this method returns.
                                final int norviNexWidthPix = (int) MNGUtils.convertDpToPixel(_frame.getWidth(),
                                        _context);
                                final int norviNexHeightPix = (int) MNGUtils.convertDpToPixel(_frame.getHeight(),
                                        _context);
                                AFAdSDK.AFAdSDKSashimiFormat adSDKSashimiFormat;

                                if (_frame.getHeight() < _sashimiFormatExtendedHeight) {
                                    adSDKSashimiFormat = AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatMinimal;
                                } else {
                                    adSDKSashimiFormat = AFAdSDK.AFAdSDKSashimiFormat.AFAdSDKSashimiFormatExtended;
                                }

                                _banner = _adSdk.sashimiViewForFormat(adSDKSashimiFormat,
                                        new AFAdSDK.AFAdSizeProvider() {
                                            @Override
                                            public AFAdSDK.AFAdSize provideSize() {
                                                AFAdSDK.AFAdSize size = new AFAdSDK.AFAdSize();
                                                size.width = norviNexWidthPix;
                                                size.height = norviNexHeightPix;
                                                return size;
                                            }
                                        }, _context);

                                if (_adsType == SolteBexType.SolteBexTypeBanner) {
                                    if (_bannerListener != null) {
                                        _bannerListener.bannerDidLoad(_banner);
                                    }
                                } else {
                                    if (_nativeListener != null) {
                                        // Native callers receive the same sashimi view, wrapped in
                                        // an MNGNativeObject.
                                        MNGNativeObject mngNativeObject = new MNGNativeObject(_banner);
                                        _nativeListener.nativeObjectDidLoad(mngNativeObject);
                                    }
                                }
                            } else {
                                // Worked example: with _timeOut 3000, the first check runs 100 ms
                                // after the create call and the second runs 2900 ms later, so the
                                // total wait is 3000 ms.
                                if (_waiting) {
                                    _waiting = false;
                                    scheduletimer(_timeOut - _synchronizedTime);
                                } else {
                                    // This is the second miss, so the wait is over and the
                                    // listener gets a TimeoutException.
                                    TimeoutException exception = new TimeoutException();
                                    MNGDebugLog.e(TAG, exception.toString());
                                    if (_adsType == SolteBexType.SolteBexTypeBanner) {
                                        if (_bannerListener != null) {
                                            _bannerListener.bannerDidFail(exception);
                                        }
                                    } else {
                                        if (_nativeListener != null) {
                                            _nativeListener.nativeObjectDidFail(exception);
                                        }
                                    }
                                }
                            }
                            break;
                        case SolteBexTypeInterstitial:
                            // An interstitial counts as ready only when a Sushi modal ad is
                            // available and no modal ad is on screen; otherwise the same one-retry
                            // rule applies.
                            if (!_adSdk
                                    .isAModalAdOfTypeAvailable(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi)
                                    || _adSdk.isModalAdDisplayingNow()) {
                                if (_waiting) {
                                    _waiting = false;
                                    scheduletimer(_timeOut - _synchronizedTime);
                                } else {
                                    if (_interstitialListener != null) {
                                        TimeoutException exception = new TimeoutException();
                                        MNGDebugLog.e(TAG, exception.toString());
                                        _interstitialListener.interstitialDidFail(exception);
                                    }
                                }
                            } else {
                                if (_interstitialListener != null) {
                                    _interstitialListener.interstitialDidLoad();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }).start();
    }

    @Override
    public void releaseMemory() {
        // Under the lock of the checks, so a running check ends before or sees the release.
        synchronized (_lock) {
            if (_banner != null) {
                _adSdk.releaseSashimiView(_banner);
                _banner = null;
            }

            // Pending Sushi requests are cancelled and this adapter's context is unregistered
            // before the SDK, which is static and shared with other instances, is stopped.
            _adSdk.cancelAllPendingAdRequests(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi);
            _adSdk.unRegisterContext(_context);
            _adSdk.onStop();
            cancelTimeOut();

            // Base-class cleanup runs last and still inside the lock.
            super.releaseMemory();
        }
    }

    private void cancelTimeOut() {
        // Timer.cancel drops a task that has not yet run, but not one already running or the
        // thread it started; the null check on _timer in onTimeOut covers those cases.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Every call cancels the previous Timer, starts a new one and stores it in _timer. Its task
     * calls onTimeOut once, after timeOut ms.
     */
    private void scheduletimer(final int timeOut) {
        cancelTimeOut();
        _timer = new Timer();
        _timer.schedule(new MNGTimeOutTask(this), timeOut);
    }

    @Override
    public boolean displayInterstitial() {
        boolean hasDisplayed = false;

        // True means the modal request was made; false covers both no available ad and an ad
        // already on screen, which the SDK signals with AFAdAlreadyDisplayedException.
        if (_adSdk.isAModalAdOfTypeAvailable(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi)) {
            try {
                _adSdk.requestModalAd(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi, _context);
                hasDisplayed = true;
            } catch (AFAdAlreadyDisplayedException e) {
                MNGDebugLog.e(TAG, e.toString());
            }

        }
        return hasDisplayed;
    }

    @Override
    public boolean isInterstitialReady() {
        // Uses the same availability test as displayInterstitial, without its handling of an ad
        // that is already showing.
        if (_adSdk != null) {
            return _adSdk.isAModalAdOfTypeAvailable(AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi);
        }
        return false;
    }

    private boolean isValidId() {
        boolean result = true;
        // Both keys must be non-null and non-empty; for example, a token with an empty secret
        // fails and logs a hint.
        if (_MNGAPIKEY == null || _MNGAPIKEY.equals("") || _MNGAPISECRET == null || _MNGAPISECRET.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            result = false;
        }
        return result;
    }

}
