// Stand-in for the Norvinex ad SDK core: a placeholder sashimi ad, a solid colour block sized in pixels.
package com.norvinex.adUnitJAR.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AFAdSDKSashimiView extends View {
	static final int PLACEHOLDER_COLOR = 0xFF6A1B9A;

	AFAdSDKSashimiView(Context context, AFAdSDK.AFAdSizeProvider sizeProvider) {
		super(context);
		setBackgroundColor(PLACEHOLDER_COLOR);
		AFAdSDK.AFAdSize size = sizeProvider.provideSize();
		setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
	}
}
