/*
 * Callbacks through which AFMedInterstitial reports to the app: load success, failure with an
 * error code (a single load can produce several, one per skipped network), each switch of network
 * before that network is requested, and the shown ad's appear, disappear and expire events.
 */
package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public interface AFMedInterstitialListener 
{
	/// @name Managing the AFMedInterstitial Ad Lifecycle
    
    public void interstitialDidLoadAd(AFMedInterstitial interstitial);
    public void interstitialDidFailToLoadAd(AFMedInterstitial interstitial, AFAdSDKError errorCode);
    public void interstitialDidChangeNetwork(AFMedInterstitial interstitial, String networkName);
    public void interstitialWillAppear(AFMedInterstitial interstitial);
    public void interstitialDidAppear(AFMedInterstitial interstitial);
    public void interstitialWillDisappear(AFMedInterstitial interstitial);
    public void interstitialDidDisappear(AFMedInterstitial interstitial);
    public void interstitialDidExpire(AFMedInterstitial interstitial);
}
