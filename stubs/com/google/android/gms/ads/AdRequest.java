package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' request. No ad is fetched: a load fails as with no network,
 * unless a test has made the next load a success.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	/** Set by a test: the next load, of a banner or an interstitial, succeeds. */
	public static boolean nextLoadSucceeds = false;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** The loader whose listener hears how a load ended. */
	interface Loader {
		AdListener listener();

		void loaded();
	}

	/**
	 * Ends a load after the call returns, on the main looper, telling the listener that the loader
	 * has by then.
	 */
	static void answer(final Loader loader) {
		final boolean succeeds = nextLoadSucceeds;
		nextLoadSucceeds = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = loader.listener();
				if (succeeds)
					loader.loaded();
				if (listener == null)
					return;
				if (succeeds)
					listener.a();
				else
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}
}
