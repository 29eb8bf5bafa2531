package com.lorrovik.efferso;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.w;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Launches AndroidGame as Robolectric, its host here, does: AndroidGame's and the stand-ins' static
 * fields keep their values from one test to the next, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<AndroidGame> controller;
	protected AndroidGame game;

	@Before
	public final void freshStart() {
		// Cleared before each launch, since launch itself reads and sets these.
		AndroidGame.interstitial = null;
		AndroidGame.interstitialPending = false;
		AndroidGame.cachePending = false;
		AndroidGame.bannerView = null;
		w.messages.clear();
		w.soundCallbacks = 0;
		Chartboost.interstitials.clear();
		Chartboost.moreApps.clear();
		Chartboost.shown = null;
		// Every ad load fails unless a test sets this after the reset.
		AdRequest.nextLoadSucceeds = false;
	}

	/** Create, start, resume and show AndroidGame, and run what that posts. */
	protected AndroidGame launch() {
		controller = Robolectric.buildActivity(AndroidGame.class).setup();
		game = controller.get();
		// idle() runs only what is due now. The first interstitial request, 2.5 s on, needs
		// idleFor().
		idle();
		return game;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Advances the looper's clock and runs everything that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
