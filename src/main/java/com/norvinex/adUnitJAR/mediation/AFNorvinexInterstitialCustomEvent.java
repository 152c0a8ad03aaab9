/*
 * Bridges the ad SDK's modal ads to a mediation interstitial listener. A request gets the SDK from
 * the factory, registers this object as an events delegate, reads the "type" parameter and checks
 * availability. If ads are not loaded yet, the SDK's onAdsLoaded callback runs the check again
 * later. The listener should be set before the request so it can receive the load outcome.
 * Presenting asks the SDK for a modal ad only when one of the chosen type is available, and later
 * display callbacks are forwarded to the listener.
 */
package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;
import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKModalType;
import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.appbooster.jar.af_Log;

import java.util.Map;

public class AFNorvinexInterstitialCustomEvent implements AFMedInterstitialCustomEvent, AFAdSDKEventsDelegate {
	private static final String CLASS_TAG = "AFAdSDK.AFNorvinexInterstitialCustomEvent";
	private Activity m_activity;
	private Map<String, String> m_parameters;
	private AFMedInterstitialCustomEventListener m_listener;
	private AFAdSDK.AFAdSDKModalType m_adType = AFAdSDK.AFAdSDKModalType.AFAdSDKModalTypeSushi;
	/**
	 * One-shot guard per request, reset in requestInterstitialWithCustomParameters. It is set by
	 * whichever comes first: the load success, the load failure or the display-failure report, so
	 * the listener gets at most one of these.
	 */
	private boolean m_listenerAlreadyNotified;
	private AFAdSDK m_adSdk;
	
	@Override
	public void destroy() {
		af_Log.d(CLASS_TAG, "destroy");
		// m_adSdk is only assigned by a request, so before any request this does nothing.
		if (m_adSdk != null)
			m_adSdk.setEventsDelegate(null);
	}

	@Override
	public void pause() {
		af_Log.d(CLASS_TAG, "pause");
	}

	@Override
	public void resume() {
		af_Log.d(CLASS_TAG, "resume");
	}
	
	@Override
	public boolean onBackPressed() {
		af_Log.d(CLASS_TAG, "onBackPressed");
		// False leaves the back press unconsumed.
		return false;
	}
	
	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		af_Log.d(CLASS_TAG, "onKeyDown");
	}
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		af_Log.d(CLASS_TAG, "onKeyUp");
	}

	@Override
	public void setListener(AFMedInterstitialCustomEventListener listener) {
		m_listener = listener;
	}

	@Override
	public void requestInterstitialWithCustomParameters(Activity activity,
			Map<String, String> parameters) {
		// Shares the instance monitor with the SDK callbacks and checkAdAvailability (reentrant),
		// so a callback cannot see the fields half set.
		synchronized (this) {
			af_Log.d(CLASS_TAG, "requestInterstitialWithCustomParameters: " + parameters);
			m_adSdk = AFSDKFactory.getAFAdSDK();
			if (m_adSdk != null)
				m_adSdk.addEventsDelegate(this);
			m_listenerAlreadyNotified = false;
			m_activity = activity;
			m_parameters = parameters;
			parseParameters();
			checkAdAvailability();
		}
	}

	@Override
	public void presentInterstitial() {
		synchronized (this) {
			af_Log.d(CLASS_TAG, "presentInterstitial");
			// When no ad is available, nothing happens and no listener call is made.
			if (m_adSdk != null && m_activity != null && m_adSdk.isAModalAdOfTypeAvailable(m_adType)) {
				try {
					if (m_activity != null)
						m_adSdk.requestModalAd(m_adType, m_activity);
				} catch (AFAdAlreadyDisplayedException e) {
					af_Log.d(CLASS_TAG, "modal ad already displaying");
				}
			}
		}
	}

	private void parseParameters() {
		// A missing "type" value falls back to the sushi type, and so does any other value;
		// "sushi" matches in any letter case.
		String type = m_parameters.get("type");
		m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
		if (type != null) {
			if (type.equalsIgnoreCase("sushi")) {
				m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
			}
			if (type.equalsIgnoreCase("sushi")) {
				m_adType = AFAdSDKModalType.AFAdSDKModalTypeSushi;
			}
		}
	}
	
	/**
	 * Ads not loaded gives nothing yet. Loaded with this type gives didLoadAd. Loaded without it
	 * gives an AFSDKErrorCodeAdvertisingNoAd failure.
	 */
	private void checkAdAvailability() {
		synchronized (this) {
			if (m_adSdk != null) {
				if (m_adSdk.areAdsLoaded()) {
					if (m_adSdk.isAModalAdOfTypeAvailable(m_adType)) {
						// With no listener the flag stays false, so a later check can still
						// notify.
						if (m_listener != null && !m_listenerAlreadyNotified) {
							af_Log.i(CLASS_TAG, "checkAdAvailability: ads available");
							m_listenerAlreadyNotified = true;
							m_listener.didLoadAd(this);
						}
					} else {
						if (m_listener != null && !m_listenerAlreadyNotified) {
							af_Log.i(CLASS_TAG, "checkAdAvailability: ads available");
							m_listenerAlreadyNotified = true;
							m_listener.didFailToLoadAdWithError(this, AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
						}
					}
				} else {
					af_Log.i(CLASS_TAG, "checkAdAvailability: pending");
				}
			}
		}
	}
	
	@Override
	public void onEngageSDKInitialized() {
	}
	
	@Override
	public void onAdUnitInitialized() {
		af_Log.i(CLASS_TAG, "onAdUnitInitialized");
	}
	
	@Override
	public void onAdsLoaded() {
		af_Log.i(CLASS_TAG, "onAdsLoaded");
		// Completes a request that was made before ads finished loading.
		checkAdAvailability();
	}
	
	@Override
	public void onModalAdAvailable() {
		af_Log.i(CLASS_TAG, "onModalAdAvailable");
	}
	
	@Override
	public void onInStreamAdAvailable() {
	}
	
	@Override
	public void onModalAdPreDisplay() {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onModalAdPreDisplay");
			if (m_listener != null) {
				m_listener.interstitialCustomEventWillAppear(this);
			}
		}	
	}
	
	@Override
	public void onModalAdDisplayed() {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onModalAdDisplayed");
			if (m_listener != null) {
				m_listener.interstitialCustomEventDidAppear(this);
			}
		}
	}
	
	@Override
	public void onModalAdFailedToDisplay(AFAdSDKError errCode) {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onModalAdFailedToDisplay");
			// After didLoadAd has fired, the flag is already true, so a later display failure is
			// only logged.
			if (m_listener != null && !m_listenerAlreadyNotified) {
				m_listenerAlreadyNotified = true;
				m_listener.didFailToLoadAdWithError(this, errCode);
			}
		}
	}
	
	@Override
	public void onModalAdPreDismiss() {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onModalAdPreDismiss");
			if (m_listener != null) {
				// Dismiss and appear events are forwarded on every call and are not limited by the
				// one-shot flag.
				m_listener.interstitialCustomEventWillDisappear(this);
			}
		}
	}
	
	@Override
	public void onModalAdDismissed() {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onModalAdDismissed");
			if (m_listener != null) {
				m_listener.interstitialCustomEventDidDisappear(this);
			}
		}
	}
	
	@Override
	public void onLeaveApplication() {
		synchronized (this) {
			af_Log.i(CLASS_TAG, "onLeaveApplication");
			if (m_listener != null) {
				m_listener.interstitialCustomEventWillLeaveApplication(this);
			}
		}		
	}

}
