package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current network as the payload describes it: the operator's name, the network's
 * type and subtype names, and whether it is roaming. Empty names where there is no network.
 */
public class af_NetworkInfo {

	private String mNetworkProvider = "";
	private String mNetworkType = "";
	private String mNetworkSubType = "";
	private boolean mIsRoaming = false;

	public static af_NetworkInfo getInstance(Context appContext) {
		return new af_NetworkInfo(appContext);
	}

	private af_NetworkInfo(Context appContext) {
		TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null && telephony.getNetworkOperatorName() != null) {
			mNetworkProvider = telephony.getNetworkOperatorName();
		}
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (active != null) {
			mNetworkType = active.getTypeName();
			mNetworkSubType = active.getSubtypeName();
			mIsRoaming = active.isRoaming();
		}
	}

	public String getNetworkProvider() {
		return mNetworkProvider;
	}

	public String getNetworkType() {
		return mNetworkType;
	}

	public String getNetworkSubType() {
		return mNetworkSubType;
	}

	public boolean isRoaming() {
		return mIsRoaming;
	}
}
