// Stand-in for the Norvinex ad SDK core: hands out the one shared AFAdSDK instance.
package com.norvinex.adUnitJAR.sdkimpl;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;

public class AFSDKFactory {
	private static AFAdSDK s_instance;

	private AFSDKFactory() {
	}

	public static synchronized AFAdSDK getAFAdSDK() {
		if (s_instance == null) {
			s_instance = new AFAdSDK();
		}
		return s_instance;
	}
}
