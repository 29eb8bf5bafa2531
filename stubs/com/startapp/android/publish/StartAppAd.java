package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad, as with no network: there is nothing to show or load. It counts the
 * calls to show an ad and to show one on the way out.
 */
public final class StartAppAd {
	public int showAdCalls = 0;
	public int backPressedCalls = 0;

	public StartAppAd(Context context) {
	}

	public void showAd() {
		showAdCalls++;
	}

	public void loadAd() {
	}

	public void onBackPressed() {
		backPressedCalls++;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
