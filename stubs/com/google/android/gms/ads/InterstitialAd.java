// Stand-in for the Google Mobile Ads SDK, which no served package provides: no network, no ad is
// ever loaded, so the listener is never called and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Loads nothing, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
