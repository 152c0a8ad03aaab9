/*
 * Connects the Google Mobile Ads publisher SDK (PublisherAdView and PublisherInterstitialAd) to
 * the SolteBexAdapter contract for banner and interstitial ads. A create method builds the SDK
 * object from the "unitId" parameter. It starts a load with a request built from the user
 * preference, then schedules a timer whose task gets this adapter as its MNGTimeOutListener. The
 * SDK load and failure callbacks and onTimeOut each move to a new thread, take the inherited _lock
 * and test _waiting, so only the first of them reaches the listener. releaseMemory tears down the
 * SDK objects and the timer before the base cleanup runs.
 */
package com.soltebex;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.soltebex.listener.MNGTimeOutListener;
import com.soltebex.task.MNGTimeOutTask;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

public class MNGDFPAdapter extends SolteBexAdapter implements MNGTimeOutListener {

	private final String TAG = MNGDFPAdapter.class.getSimpleName();

	private PublisherAdView _banner;
	private PublisherInterstitialAd _interstitial;
	/**
	 * Pending timeout timer. scheduletimer sets it and cancelTimeOut nulls it, so null means no
	 * timeout is armed.
	 */
	private Timer _timer;
	/**
	 * Gate for that single outcome. Whichever of load, failure or timeout first takes _lock
	 * clears it, and the others then do nothing.
	 */
	private boolean _waiting = true;
	/**
	 * Read once from the "unitId" parameter. isValidId rejects a null or empty value before any
	 * SDK object is built.
	 */
	private String _unitId;

	public MNGDFPAdapter(HashMap<String, String> parameters, Context context) {
		super(parameters, context);
		_unitId = _parameters.get("unitId");
	}

	// Ads

	// Banner
	@Override
	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		// Returns true only when the id is valid and a load has started. With an invalid id no
		// view is created and no timer is armed.
		boolean continueOperation = false;
		if (isValidId()) {
			_banner = new PublisherAdView(_context);
			// A null frame falls back to the SDK's standard banner size. Otherwise the frame's
			// width and height go straight into a custom AdSize.
			if (frame == null) {
				_banner.setAdSizes(AdSize.BANNER);
			} else {
				_banner.setAdSizes(new AdSize(frame.getWidth(), frame.getHeight()));
			}
			_banner.setAdUnitId(_unitId);
			_banner.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Listener work runs on a new background thread under _lock, not on
					// the thread that delivered the SDK callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (_lock) {
								if (_waiting) {
									_waiting = false;
									cancelTimeOut();
									if (_bannerListener != null) {
										// A load is reported only while the view has no parent, so
										// a view already placed in a layout is not handed to the
										// listener again.
										if (_banner.getParent() == null) {
											_bannerListener.bannerDidLoad(_banner);
										}
									}
								}
							}
						}
					}).start();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (_lock) {
								if (_waiting) {
									_waiting = false;
									cancelTimeOut();
									if (_bannerListener != null) {
										// The same error text goes to the log and into the
										// listener's exception.
										MNGDebugLog.e(TAG, getErrorReason(errorCode));
										_bannerListener.bannerDidFail(new Exception(getErrorReason(errorCode)));
									}
								}
							}
						}
					}).start();
				}
			});

			// The listener is set before loadAd, so callbacks from this load reach it. The timer
			// is armed only after the request is sent.
			_banner.loadAd(createRequest(preference).build());

			checkOutTimeOutPriority();
			// _timeOut is inherited. checkOutTimeOutPriority runs first, so the delay is whatever
			// value that call leaves.
			scheduletimer(_timeOut);
			continueOperation = true;
		}
		return continueOperation;
	}

	/**
	 * Fills targeting only from preference fields that are set. Age -1 means unset and a null
	 * location is skipped. A null preference yields a request with no targeting.
	 */
	private PublisherAdRequest.Builder createRequest(MNGPreference preference) {
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

		if (preference != null) {
			if (preference.getAge() != -1) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// The birthday is approximated as age times 365 days before now; for example, age
				// 30 moves the date back 10950 days.
				calendar.add(Calendar.DATE, (preference.getAge() * -365));
				adRequestBuilder.setBirthday(calendar.getTime());
			}

			// Gender values other than the three listed cases leave the gender unset.
			switch (preference.getGender()) {
			case MNGGenderUnknown:
				adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
				break;
			case MNGGenderMale:
				adRequestBuilder.setGender(AdRequest.GENDER_MALE);
				break;
			case MNGGenderFemale:
				adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
				break;
			default:
				break;
			}

			if (preference.getLocation() != null) {
				adRequestBuilder.setLocation(preference.getLocation());
			}
		}
		return adRequestBuilder;
	}

	// Interstitial
	@Override
	public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
		boolean continueOperation = false;
		if (isValidId()) {
			_interstitial = new PublisherInterstitialAd(_context);
			_interstitial.setAdUnitId(_unitId);
			_interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (_lock) {
								if (_waiting) {
									_waiting = false;
									cancelTimeOut();
									if (_interstitialListener != null) {
										_interstitialListener.interstitialDidLoad();
									}
								}
							}
						}
					}).start();
				}

				@Override
				public void onAdClosed() {
					if (_interstitialListener != null) {
						_interstitialListener.interstitialDisappear();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (_lock) {
								if (_waiting) {
									_waiting = false;
									cancelTimeOut();
									if (_interstitialListener != null) {
										MNGDebugLog.e(TAG, getErrorReason(errorCode));
										_interstitialListener.interstitialDidFail(new Exception(getErrorReason(errorCode)));
									}
								}
							}
						}
					}).start();
				}
			});

			_interstitial.loadAd(createRequest(preference).build());

			checkOutTimeOutPriority();
			scheduletimer(_timeOut);
			continueOperation = true;
		}
		return continueOperation;
	}

	// TimeOut
	@Override
	public void onTimeOut() {
		// This is the MNGTimeOutListener callback. If a load or failure already cleared _waiting,
		// it does nothing. Otherwise the TimeoutException goes to the listener that matches the
		// inherited _adsType.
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
						default:
							break;
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void releaseMemory() {
		if (_banner != null) {
			_banner.destroy();
		}
		_interstitial = null;
		cancelTimeOut();
		super.releaseMemory();
	}

	private void cancelTimeOut() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	/**
	 * Each call creates a new Timer that runs one MNGTimeOutTask after timeOut milliseconds.
	 * Timer.schedule rejects a negative delay.
	 */
	private void scheduletimer(int timeOut) {
		_timer = new Timer();
		_timer.schedule(new MNGTimeOutTask(this), timeOut);
	}

	/**
	 * Maps the SDK's four request error codes to short text for the log and the listener
	 * exception. Any other code keeps the initial value.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case PublisherAdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		default:
			break;
		}
		return errorReason;
	}

	@Override
	public boolean displayInterstitial() {
		boolean hasDisplayed = false;
		if (_interstitial != null && _interstitial.isLoaded()) {
			_interstitial.show();
			hasDisplayed = true;
		}
		return hasDisplayed;
	}

	@Override
	public boolean isInterstitialReady() {
		return _interstitial != null ? _interstitial.isLoaded() : false;
	}

	// validations

	private boolean isValidId() {
		// Both null and empty ids are logged and rejected, which makes every create method return
		// false without touching the SDK.
		if (_unitId == null || _unitId.equals("")) {
			MNGDebugLog.e(TAG, "verify your ids");
			return false;
		}
		return true;
	}
}
