/*
 * Launches AndroidGame once and checks its start: a landscape, full-screen window, and the engine
 * started with a landscape size and the game view's back buffer. It also checks that the game view
 * sits alone in the layout and that the touch pad exists but is hidden. It then steps the clock to
 * find when the first interstitial request is made and what its failure leads to.
 */
package com.lorrovik.efferso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.google.android.gms.w;

import org.junit.Test;

/** The start: README's start command runs this. */
public class StartTest extends GameTest {
	@Test
	public void launchStartsTheEngineHidesThePadAndRequestsTheFirstInterstitialLater() {
		AndroidGame game = launch();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(w.width >= w.height);
		assertSame(AndroidGame.gameView.getBuffer(), w.buffer);
		assertEquals(w.width, w.buffer.getWidth());
		assertEquals(w.height, w.buffer.getHeight());
		assertSame(game.layout, AndroidGame.gameView.getParent());
		assertNotNull(AndroidGame.touchPad);
		assertFalse(AndroidGame.touchPad.enabled);
		assertEquals(1, game.layout.getChildCount());
		System.out.println("AndroidGame started: engine screen " + w.width + "x" + w.height
				+ ", layout children " + game.layout.getChildCount() + ", pad hidden");

		// Null at 2.4 s and set at 2.5 s, so the first request goes out between the two, and its
		// failure is answered within the same step.
		idleFor(2400);
		assertNull(AndroidGame.interstitial);
		idleFor(100);
		// No network: the AdMob request fails and the StartApp ad takes its place.
		assertNotNull(AndroidGame.interstitial);
		assertFalse(AndroidGame.interstitialPending);
		assertEquals(1, AndroidGame.startAppAd.showAdCalls);
		System.out.println("2.5 s on: AdMob interstitial requested, failed; StartApp ad shown");
	}
}
