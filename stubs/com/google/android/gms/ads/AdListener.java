package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener, with the short names the game calls: a() an ad loaded,
 * c() a shown ad was closed.
 */
public abstract class AdListener {
	public void a() {
	}

	public void c() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
