package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Result of a mediation API call, told on the main thread.
 */
public interface AFAdSDKPrivateAPIEvents
{
	public void onAPISuccess(String result);
	public void onAPIFailure();
}
