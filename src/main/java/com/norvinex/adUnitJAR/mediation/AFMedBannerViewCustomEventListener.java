/*
 * Callbacks an adapter makes to the banner view hosting it. Each call except
 * bannerViewIsRefreshingAutomatically passes the adapter itself, and AFMedBannerView uses it to
 * ignore adapters it has replaced. Load and failure results decide whether the view shows an ad or
 * moves on to the next network.
 */
package com.norvinex.adUnitJAR.mediation;

import android.view.View;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public interface AFMedBannerViewCustomEventListener
{
	public abstract AFMedInfo bannerViewCustomEventInformation(AFMedBannerViewCustomEvent instance);
	public abstract boolean bannerViewIsRefreshingAutomatically();
	public abstract void didLoadAd(AFMedBannerViewCustomEvent instance, View adView);
	public abstract void didFailToLoadAdWithError(AFMedBannerViewCustomEvent instance, AFAdSDKError error);
	public abstract void bannerViewCustomEventBeginOverlayPresentation(AFMedBannerViewCustomEvent instance);
	public abstract void bannerViewCustomEventEndOverlayPresentation(AFMedBannerViewCustomEvent instance);
	public abstract void bannerViewCustomEventWillLeaveApplication(AFMedBannerViewCustomEvent instance);
}
