package com.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's sessions: it sends nothing and keeps whether a session is open.
 */
public final class b {
	public static boolean sessionOpen = false;

	/** The session ends. */
	public static void a(Context context) {
		sessionOpen = false;
	}

	/** A session starts. */
	public static void b(Context context) {
		sessionOpen = true;
	}
}
