/*
 * Width and height pair that banner requests pass to adapters and to the refreshing container.
 */
package com.soltebex.util;

/**
 * A banner's size in dp.
 */
public class MNGFrame {

	private int width;
	private int height;

	public MNGFrame(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
