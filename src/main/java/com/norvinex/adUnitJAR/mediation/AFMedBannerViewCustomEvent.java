/*
 * Contract for a network adapter: the banner view builds one by reflection through a public
 * no-argument constructor, sets its listener, then requests an ad.
 */
package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;

import java.util.Map;

public interface AFMedBannerViewCustomEvent
{
	public abstract void setListener(AFMedBannerViewCustomEventListener listener);
	public abstract void requestBannerViewWithSize(Activity activity, Map<String, String> parameters);
	public abstract void pause();
	public abstract void resume();
	public abstract void destroy();
}
