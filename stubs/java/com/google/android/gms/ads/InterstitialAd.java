/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which is not served here. It never loads an ad,
 * so isLoaded() stays false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
