package com.google.android.gms;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native engine, which this repository does not hold. It runs no game: it
 * keeps what i() was given, each message in the order received and the number of sc() calls, so
 * that a run can read what the game received.
 */
public final class w {
	public static int sdkInt;
	public static int width;
	public static int height;
	public static Bitmap buffer;
	public static w callbacks;
	/** Each message as {what, a, b}. */
	public static final List<int[]> messages = new ArrayList<int[]>();
	public static int soundCallbacks = 0;

	public w() {
	}

	/** Starts the engine with the screen size, the back buffer it draws into and its callbacks. */
	public static void i(int sdk, int screenWidth, int screenHeight, Bitmap backBuffer,
			w engineCallbacks) {
		sdkInt = sdk;
		width = screenWidth;
		height = screenHeight;
		buffer = backBuffer;
		callbacks = engineCallbacks;
	}

	/** A message to the engine: touch, key, pause, resume or stop. */
	public static void m(int what, int a, int b) {
		messages.add(new int[] { what, a, b });
	}

	/** The audio track asks for more sound. */
	public static void sc() {
		soundCallbacks++;
	}
}
