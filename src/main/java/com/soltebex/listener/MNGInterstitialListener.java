/*
 * Receives a factory's interstitial results on the main thread: load, failure and close.
 */
package com.soltebex.listener;

public interface MNGInterstitialListener {

	public void interstitialDidLoad();

	public void interstitialDidFail(Exception exception);

	public void interstitialDisappear();
}
