/*
 * Callbacks a network adapter uses to report to its mediator. AFMedInterstitial implements them
 * and acts only on calls naming its current adapter. A load stops the timeout and presents the ad,
 * a failure moves on to the next network, appear, disappear and expire events go to the app's
 * listener, and the information method lets an adapter read the mediator's AFMedInfo.
 */
package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public interface AFMedInterstitialCustomEventListener 
{
    /// @name Managing the Interstitial Lifecycle

    public void didLoadAd(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void didFailToLoadAdWithError(AFMedInterstitialCustomEvent interstitialCustomEvent, AFAdSDKError errorCode);
    public void interstitialCustomEventWillAppear(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void interstitialCustomEventDidReceiveTapEvent(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void interstitialCustomEventDidAppear(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void interstitialCustomEventWillDisappear(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void interstitialCustomEventDidDisappear(AFMedInterstitialCustomEvent interstitialCustomEvent);
    public void interstitialCustomEventDidExpire(AFMedInterstitialCustomEvent interstitialCustomEvent);

    /// @name Tracking Ad Information
    
    public void interstitialCustomEventWillLeaveApplication(AFMedInterstitialCustomEvent interstitialCustomEvent);

    public AFMedInfo interstitialCustomEventInformation(AFMedInterstitialCustomEvent interstitialCustomEvent);
}
