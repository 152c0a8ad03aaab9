/*
 * Single callback that MNGTimeOutTask fires once an adapter's scheduled delay has passed.
 */
package com.soltebex.listener;

public interface MNGTimeOutListener {

	public void onTimeOut();
}
