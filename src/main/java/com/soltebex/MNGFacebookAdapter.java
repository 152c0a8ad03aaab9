/*
 * Connects the Facebook Audience Network SDK to the SolteBexAdapter contract for banner, native
 * and interstitial ads, all using one "placementId" parameter. Each create method builds its SDK
 * object with this adapter as its listener, starts the load and arms a timeout timer. One listener
 * serves all three kinds, so onAdLoaded, onError and onTimeOut choose which callback to call from
 * the inherited _adsType. Each of those three moves to a new thread, takes _lock and lets only the
 * first to clear _waiting report. releaseMemory destroys whichever SDK objects exist and cancels
 * the timer.
 */
package com.soltebex;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.soltebex.listener.MNGTimeOutListener;
import com.soltebex.task.MNGTimeOutTask;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

public class MNGFacebookAdapter extends SolteBexAdapter implements MNGTimeOutListener, AdListener, InterstitialAdListener {

	/**
	 * Frame height limits that createBanner uses to pick one of the SDK's fixed banner sizes.
	 */
	private final int _facebookBannerHeight90 = 90;
	private final int _facebookBannerHeight250 = 250;
	private final String TAG = MNGFacebookAdapter.class.getSimpleName();
	/**
	 * Gate for the single outcome. Whichever of load, error or timeout first takes _lock
	 * clears it; later ones are ignored.
	 */
	private boolean _waiting = true;

	/**
	 * A single placement id serves the banner, native and interstitial ads alike.
	 */
	private String _FBAdId;

	// FB ADS
	private AdView _banner;
	private InterstitialAd _interstitial;
	private NativeAd _native;
	private Timer _timer;

	public MNGFacebookAdapter(HashMap<String, String> parameters, Context context) {
		super(parameters, context);
		_FBAdId = _parameters.get("placementId");
	}

	// Ads
	// Banner
	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		boolean continueOperation = false;
		if (isValidId()) {
			AdSize adSize;
			// The frame height picks a fixed size. No frame or a height below 90 gives 50, 90 to
			// 249 gives 90, and 250 or more gives the 250 rectangle. For example, a height of 120
			// maps to BANNER_HEIGHT_90.
			if (frame == null || frame.getHeight() < _facebookBannerHeight90) {
				adSize = AdSize.BANNER_HEIGHT_50;
			} else if (frame == null || frame.getHeight() < _facebookBannerHeight250) {
				adSize = AdSize.BANNER_HEIGHT_90;
			} else {
				adSize = AdSize.RECTANGLE_HEIGHT_250;
			}

			_banner = new AdView(_context, _FBAdId, adSize);
			// With this adapter as the listener, results come back through onAdLoaded and onError.
			_banner.setAdListener(this);
			_banner.loadAd();

			// The timer is armed only after loadAd. It uses the inherited _timeOut that
			// checkOutTimeOutPriority leaves.
			checkOutTimeOutPriority();
			scheduletimer(_timeOut);
			continueOperation = true;
		}
		return continueOperation;
	}

	// Native
	@Override
	public boolean createNative(MNGPreference preference) {
		boolean continueOperation = false;
		if (isValidId()) {
			// A native ad is only loaded here. The listener receives it wrapped in MNGNativeObject
			// in onAdLoaded.
			_native = new NativeAd(_context, _FBAdId);
			_native.setAdListener(this);
			_native.loadAd();

			checkOutTimeOutPriority();
			scheduletimer(_timeOut);
			continueOperation = true;
		}
		return continueOperation;
	}

	// Interstitial
	@Override
	public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
		boolean continueOperation = false;
		if (isValidId()) {
			_interstitial = new InterstitialAd(_context, _FBAdId);
			_interstitial.setAdListener(this);
			_interstitial.loadAd();

			checkOutTimeOutPriority();
			scheduletimer(_timeOut);
			continueOperation = true;
		}
		return continueOperation;
	}

	// AdListener

	@Override
	public void onError(Ad ad, AdError adError) {
		// Work moves to a new background thread and runs under _lock, like the load and
		// timeout paths.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (_lock) {
					if (_waiting) {
						_waiting = false;
						cancelTimeOut();
						// _adsType decides which listener hears the error. The SDK's message
						// becomes both the log line and the exception text.
						switch (_adsType) {
						case SolteBexTypeBanner:
							if (_bannerListener != null) {
								MNGDebugLog.e(TAG, adError.getErrorMessage());
								_bannerListener.bannerDidFail(new Exception(adError.getErrorMessage()));
							}
							break;
						case SolteBexTypeInterstitial:
							if (_interstitialListener != null) {
								MNGDebugLog.e(TAG, adError.getErrorMessage());
								_interstitialListener.interstitialDidFail(new Exception(adError.getErrorMessage()));
							}
							break;
						case SolteBexTypeNative:
							if (_nativeListener != null) {
								MNGDebugLog.e(TAG, adError.getErrorMessage());
								_nativeListener.nativeObjectDidFail(new Exception(adError.getErrorMessage()));
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (_lock) {
					if (_waiting) {
						_waiting = false;
						cancelTimeOut();
						switch (_adsType) {
						case SolteBexTypeBanner:
							if (_bannerListener != null) {
								// A banner already attached to a parent view is not reported
								// again.
								if (_banner.getParent() == null) {
									_bannerListener.bannerDidLoad(_banner);
								}
							}
							break;
						case SolteBexTypeInterstitial:
							if (_interstitialListener != null) {
								_interstitialListener.interstitialDidLoad();
							}
							break;
						case SolteBexTypeNative:
							if (_nativeListener != null) {
								// The wrapper gets the loaded NativeAd, but _native still holds
								// it, and releaseMemory later unregisters and destroys it.
								MNGNativeObject nativeObject = new MNGNativeObject(_native);
								_nativeListener.nativeObjectDidLoad(nativeObject);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		// Not gated by _waiting or _lock, so each dismissal reaches the listener on the SDK's
		// callback thread.
		if (_interstitialListener != null) {
			_interstitialListener.interstitialDisappear();
		}
	}

	// TimeOut
	@Override
	public void onTimeOut() {
		// Reports a TimeoutException to the listener for _adsType, unless a load or error already
		// cleared _waiting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (_lock) {
					if (_waiting) {
						_waiting = false;
						Exception timeOutException = new TimeoutException();
						MNGDebugLog.e(TAG, timeOutException.toString());
						switch (_adsType) {
						case SolteBexTypeBanner:
							if (_bannerListener != null) {
								_bannerListener.bannerDidFail(timeOutException);
							}
							break;
						case SolteBexTypeInterstitial:
							if (_interstitialListener != null) {
								_interstitialListener.interstitialDidFail(timeOutException);
							}
							break;
						case SolteBexTypeNative:
							if (_nativeListener != null) {
								_nativeListener.nativeObjectDidFail(timeOutException);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Each SDK object is destroyed and nulled only if present. The native ad is unregistered from
	 * its view before destroy, and the timer is cancelled before the base class cleans up.
	 */
	@Override
	public void releaseMemory() {
		if (_banner != null) {
			_banner.destroy();
			_banner = null;
		}

		if (_interstitial != null) {
			_interstitial.destroy();
			_interstitial = null;
		}

		if (_native != null) {
			_native.unregisterView();
			_native.destroy();
			_native = null;
		}
		cancelTimeOut();
		super.releaseMemory();
	}

	private void cancelTimeOut() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	private void scheduletimer(int timeOut) {
		// Each call creates a new Timer that runs one MNGTimeOutTask after timeOut milliseconds.
		_timer = new Timer();
		_timer.schedule(new MNGTimeOutTask(this), timeOut);
	}

	@Override
	public boolean displayInterstitial() {
		boolean hasDisplayed = false;
		// Returns false and shows nothing until the interstitial reports isAdLoaded.
		if (_interstitial != null && _interstitial.isAdLoaded()) {
			_interstitial.show();
			hasDisplayed = true;
		}
		return hasDisplayed;
	}

	@Override
	public boolean isInterstitialReady() {
		return _interstitial != null ? _interstitial.isAdLoaded() : false;
	}

	// validations
	private boolean isValidId() {
		// A null or empty id is logged and makes every create method return false.
		if (_FBAdId == null || _FBAdId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			return false;
		}
		return true;
	}
}
