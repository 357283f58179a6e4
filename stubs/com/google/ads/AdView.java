/*
 * Stand-in for the ad service's AdView (the ad SDK is not rebuilt here): loadAd shows a plain
 * solid banner box with the word "Ad"; nothing is fetched.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private final AdSize adSize;

	/**
	 * adUnitId is ignored here; the SDK uses it to pick ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 213, 79));
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
