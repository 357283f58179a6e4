/*
 * Stand-in for the ad service's AdSize (the ad SDK is not rebuilt here): only the banner size
 * that the app asks for, in dp.
 */
package com.google.ads;

public class AdSize {

	/**
	 * Only BANNER here; the SDK has more sizes.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
