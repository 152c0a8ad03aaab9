/*
 * Receives a factory's banner result on the main thread: a loaded view or the failure.
 */
package com.soltebex.listener;

import android.view.View;

public interface MNGBannerListener {

	public void bannerDidLoad(View banner);

	public void bannerDidFail(Exception exception);
}
