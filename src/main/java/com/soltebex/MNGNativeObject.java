package com.soltebex;

import com.facebook.ads.NativeAd;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;

/**
 * The native ad that a network loaded: a Facebook NativeAd or a Norvinex sashimi view.
 */
public class MNGNativeObject {

	private NativeAd _nativeAd;
	private AFAdSDKSashimiView _sashimiView;

	public MNGNativeObject(NativeAd nativeAd) {
		_nativeAd = nativeAd;
	}

	public MNGNativeObject(AFAdSDKSashimiView sashimiView) {
		_sashimiView = sashimiView;
	}
}
