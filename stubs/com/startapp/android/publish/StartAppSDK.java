package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp ad SDK's start: it keeps the ids it was given. */
public final class StartAppSDK {
	public static String developerId;
	public static String appId;

	public static void init(Activity activity, String devId, String applicationId,
			boolean returnAds) {
		developerId = devId;
		appId = applicationId;
	}
}
