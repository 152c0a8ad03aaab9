/*
 * Receives a factory's native ad result on the main thread, or the failure.
 */
package com.soltebex.listener;

import com.soltebex.MNGNativeObject;

public interface MNGNativeListener {

	public void nativeObjectDidLoad(MNGNativeObject nativeObject);

	public void nativeObjectDidFail(Exception exception);
}
