package com.a.a;

/**
 * Stand-in for the analytics SDK's start: it sends nothing and keeps the app key it was given.
 */
public final class a_2 {
	public static String appKey;

	public static void a(String key) {
		appKey = key;
	}
}
