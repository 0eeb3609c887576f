// Stand-in for the Google Mobile Ads SDK, which no served package provides: it loads and shows nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
