/*
 * Notifications the banner view sends its app-side listener: network switches, a shown ad,
 * failures with an error code, and overlay start and end.
 */
package com.norvinex.adUnitJAR.mediation;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;

public interface AFMedBannerViewListener
{
	public abstract void bannerViewDidChangeNetwork(AFMedBannerView bannerView, String networkName);
	public abstract void bannerViewDidLoadAd(AFMedBannerView bannerView);
	public abstract void bannerViewDidFailToLoadAd(AFMedBannerView bannerView, AFAdSDKError error);
	public abstract void bannerViewBeginOverlayPresentation(AFMedBannerView bannerView);
	public abstract void bannerViewEndOverlayPresentation(AFMedBannerView bannerView);
}
