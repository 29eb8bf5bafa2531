package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK, answering as it does with no network: nothing is cached by
 * itself, and caching an interstitial fails. A test caches an ad with loadInterstitial() or
 * loadMoreApps(), and closes a shown one with dismiss(). The delegate hears each answer after the
 * call returns, on the main looper.
 */
public final class Chartboost {
	public static String appId;
	public static CBLogging.Level loggingLevel;
	private static ChartboostDelegate delegate;
	public static final Set<String> interstitials = new HashSet<String>();
	public static final Set<String> moreApps = new HashSet<String>();
	/** The location of the ad on screen, or null. */
	public static String shown;
	public static boolean shownIsMoreApps;

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** Closes the ad on screen, if any, and says whether it did. */
	public static boolean onBackPressed() {
		if (shown == null)
			return false;
		dismiss();
		return true;
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static void showInterstitial(String location) {
		if (interstitials.remove(location))
			show(location, false);
	}

	public static void cacheInterstitial(final String location) {
		if (!interstitials.contains(location))
			post(new Runnable() {
				@Override
				public void run() {
					delegate.didFailToLoadInterstitial(location,
							CBError.CBImpressionError.INTERNET_UNAVAILABLE);
				}
			});
	}

	public static boolean hasMoreApps(String location) {
		return moreApps.contains(location);
	}

	public static void showMoreApps(String location) {
		if (moreApps.remove(location))
			show(location, true);
	}

	public static void cacheMoreApps(String location) {
	}

	/** A test's call: an interstitial is cached at this location. */
	public static void loadInterstitial(final String location) {
		interstitials.add(location);
		post(new Runnable() {
			@Override
			public void run() {
				delegate.didCacheInterstitial(location);
			}
		});
	}

	/** A test's call: more-apps are cached at this location. */
	public static void loadMoreApps(String location) {
		moreApps.add(location);
	}

	/** Closes the ad on screen as a user would. */
	public static void dismiss() {
		final String location = shown;
		final boolean wasMoreApps = shownIsMoreApps;
		shown = null;
		if (location != null)
			post(new Runnable() {
				@Override
				public void run() {
					if (wasMoreApps)
						delegate.didDismissMoreApps(location);
					else
						delegate.didDismissInterstitial(location);
				}
			});
	}

	private static void show(String location, boolean isMoreApps) {
		shown = location;
		shownIsMoreApps = isMoreApps;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
