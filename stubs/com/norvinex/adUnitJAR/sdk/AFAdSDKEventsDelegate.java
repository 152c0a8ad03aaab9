// Stand-in for the Norvinex ad SDK core: the callbacks the SDK sends to its delegates.
package com.norvinex.adUnitJAR.sdk;

public interface AFAdSDKEventsDelegate {
	public void onAdUnitInitialized();
	public void onEngageSDKInitialized();
	public void onLeaveApplication();
	public void onAdsLoaded();
	public void onModalAdPreDisplay();
	public void onModalAdDisplayed();
	public void onModalAdPreDismiss();
	public void onModalAdDismissed();
	public void onModalAdAvailable();
	public void onInStreamAdAvailable();
	public void onModalAdFailedToDisplay(AFAdSDK.AFAdSDKError error);
}
