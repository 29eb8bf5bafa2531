package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial: a() tells whether an ad is loaded, b() shows it.
 * A test closes the shown ad as a user would with close().
 */
public final class InterstitialAd implements AdRequest.Loader {
	private AdListener listener;
	private boolean loaded = false;
	public String adUnitId;
	public boolean showing = false;
	public int shows = 0;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
		adUnitId = unitId;
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(this);
	}

	@Override
	public AdListener listener() {
		return listener;
	}

	@Override
	public void loaded() {
		loaded = true;
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		if (loaded) {
			loaded = false;
			showing = true;
			shows++;
		}
	}

	public void close() {
		if (showing) {
			showing = false;
			if (listener != null)
				listener.c();
		}
	}
}
