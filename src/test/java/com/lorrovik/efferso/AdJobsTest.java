/*
 * Drives AndroidGame's ad paths through back presses, commands and settings, and checks which ad
 * network each path reaches. A load answers on the main looper after the call returns, so most
 * steps run idle() before asserting. A load fails unless AdRequest.nextLoadSucceeds is set, and
 * that flag serves only the next load. A fallback is seen in the StartApp ad's call counts.
 */
package com.lorrovik.efferso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

/** Interstitials, more-apps, the exit through an ad and the banner. */
public class AdJobsTest extends GameTest {
	/** Launches the game and lets its first AdMob request run, and fail. */
	private AndroidGame launchPastFirstRequest() {
		launch();
		// Per StartTest, the first interstitial request goes out between 2.4 and 2.5 s after
		// launch, and 2500 ms also runs its posted failure.
		idleFor(2500);
		return game;
	}

	private static int startAppShown() {
		return AndroidGame.startAppAd.showAdCalls;
	}

	@Test
	public void backPressBeforeTheFirstAdMobRequestFinishesAtOnce() {
		launch();
		// No request has been made yet, so nothing is waited on and the activity finishes within
		// the call.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void backPressWithNoAdFinishesThroughTheAdMobFailureAndStartApp() {
		launchPastFirstRequest();
		game.onBackPressed();
		// The back press waits on a load whose failure is posted, so StartApp's exit runs and the
		// activity finishes only after idle().
		assertFalse(game.isFinishing());
		idle();
		assertEquals(1, AndroidGame.startAppAd.backPressedCalls);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backPressShowsAnAdMobAdThatLoadsAndFinishesWhenItIsClosed() {
		launchPastFirstRequest();
		// Consumed by the load the back press starts: that load succeeds and the ad is shown
		// instead of leaving.
		AdRequest.nextLoadSucceeds = true;
		game.onBackPressed();
		idle();
		assertEquals(1, AndroidGame.interstitial.shows);
		assertFalse(game.isFinishing());
		// close() calls the listener's c() at once, so finishing is checked without idle().
		AndroidGame.interstitial.close();
		assertTrue(game.isFinishing());
	}

	@Test
	public void backPressShowsACachedChartboostInterstitialAndFinishesWhenItIsDismissed() {
		launch();
		Chartboost.loadInterstitial("Default");
		idle();
		game.onBackPressed();
		assertEquals("Default", Chartboost.shown);
		idle();
		assertFalse(game.isFinishing());
		// The next back press goes to Chartboost, which closes its ad.
		game.onBackPressed();
		// Chartboost.onBackPressed posts didDismissInterstitial, so the activity finishes only
		// once this idle() runs it.
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void randomInterstitialFallsBackToStartAppAndShowsALoadedAdMobAdOnce() {
		launchPastFirstRequest();
		int shown = startAppShown();
		// Even passes press MENU and odd passes send the command, 3 of each; with each load
		// failing, each pass adds one StartApp showAd call.
		for (int i = 0; i < 6; i++) {
			if (i % 2 == 0)
				assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
			else
				AndroidGame.handleCommand("showinterstitial");
			idle();
			assertEquals(++shown, startAppShown());
		}
		AdRequest.nextLoadSucceeds = true;
		AndroidGame.handleCommand("showinterstitial");
		idle();
		assertEquals(1, AndroidGame.interstitial.shows);
		// b() clears the loaded flag when it shows, so a false a() means the single show used the
		// ad up.
		assertFalse(AndroidGame.interstitial.a());
		assertEquals(shown, startAppShown());
	}

	@Test
	public void moreShowsMoreAppsElseTheChartboostInterstitialElseRequestsAdMob() {
		launchPastFirstRequest();
		// With both cached, the first more shows more-apps. showMoreApps removes them, so the
		// second more falls to the interstitial. The third, with nothing cached, goes to AdMob,
		// whose failure reaches StartApp.
		Chartboost.loadMoreApps("Default");
		Chartboost.loadInterstitial("Default");
		idle();
		AndroidGame.handleCommand("more");
		idle();
		assertEquals("Default", Chartboost.shown);
		assertTrue(Chartboost.shownIsMoreApps);
		Chartboost.dismiss();
		AndroidGame.handleCommand("more");
		idle();
		assertEquals("Default", Chartboost.shown);
		assertFalse(Chartboost.shownIsMoreApps);
		Chartboost.dismiss();
		int shown = startAppShown();
		AndroidGame.handleCommand("more");
		idle();
		assertEquals(shown + 1, startAppShown());
	}

	@Test
	public void aShowWaitingOnTheChartboostCacheShowsWhatIsCachedElseFallsBack() {
		launch();
		// Caching fails with no network: the waiting show falls back to more-apps.
		Chartboost.loadMoreApps("Default");
		AndroidGame.cacheOrShowInterstitial();
		idle();
		assertTrue(Chartboost.shownIsMoreApps);
		assertFalse(AndroidGame.cachePending);
		Chartboost.dismiss();
		idle();
		// With no connection no cache is asked; an interstitial cached later is shown.
		ConnectivityManager cm = (ConnectivityManager) game
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so no cache is asked for and nothing is shown
		// yet.
		shadowOf(cm).setActiveNetworkInfo(null);
		AndroidGame.cacheOrShowInterstitial();
		idle();
		assertNull(Chartboost.shown);
		// This posts didCacheInterstitial, and the show still waiting takes that ad as an
		// interstitial, not more-apps.
		Chartboost.loadInterstitial("Default");
		idle();
		assertEquals("Default", Chartboost.shown);
		assertFalse(Chartboost.shownIsMoreApps);
	}

	@Test
	public void bannerIsAddedAtTheTopCentreOnItsFirstLoadAndFollowsTheAdsSetting() {
		// Set before launch because the banner's load comes well before the 2.5 s interstitial
		// request, and the flag serves only that first load.
		AdRequest.nextLoadSucceeds = true;
		launch();
		AdView banner = AndroidGame.adView;
		assertSame(banner, AndroidGame.bannerView);
		assertSame(game.layout, banner.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		float density = game.getResources().getDisplayMetrics().density;
		// The slot is 320x50 dp in pixels, truncated by the int cast: at density 1.5 that is
		// 480x75.
		assertEquals((int) (320 * density), params.width);
		assertEquals((int) (50 * density), params.height);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
		AndroidGame.applySetting("ads", "false");
		idle();
		// INVISIBLE, not GONE, so the banner keeps its place in the layout while ads are off.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AndroidGame.applySetting("ads", "true");
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Destroying the activity calls the banner's a(), which sets destroyed, and clears the
		// static bannerView.
		controller.pause().stop().destroy();
		assertTrue(banner.destroyed);
		assertNull(AndroidGame.bannerView);
	}
}
