/*
 * Hosts the game in a full-screen activity: it sizes a GameView bitmap to the screen in a forced
 * orientation, passes that bitmap to w.i, and forwards lifecycle, focus and touch events through
 * w.m. The game calls in through static methods for audio, preferences, commands, settings and
 * drawing. Any of those calls that change views are turned into message codes and run by the
 * static handler. Ads from Chartboost, AdMob and StartApp are chained, so when one source has
 * nothing the code tries the next. The shared exitPending flag makes the activity finish once an
 * ad shown on back press closes or fails.
 */
package com.lorrovik.efferso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.w;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

/**
 * State lives in static fields so the static entry points and the anonymous listeners can reach
 * the activity through instance. instance is set in onCreate and cleared in onDestroy, so any
 * static method that reads it needs a live activity.
 */
public class AndroidGame extends Activity {
	/**
	 * Created on the first requestInterstitial call and reused afterwards; exitGame and
	 * showMoreAppsOrInterstitial only fall back to AdMob once this exists.
	 */
	static public InterstitialAd interstitial = null;
	/**
	 * Set when a load is requested so that the first load outcome shows something; the listener
	 * clears it so the same request cannot show twice.
	 */
	static public boolean interstitialPending = false;
	/**
	 * True while an ad is on screen because of a back press; each dismiss or failure callback
	 * clears it before exiting, so the exit runs once.
	 */
	static public boolean exitPending = false;
	/**
	 * Set when a Chartboost interstitial is cached on demand, so didCacheInterstitial shows it as
	 * soon as caching finishes instead of only storing it.
	 */
	static public boolean cachePending = false;
	static public GameView gameView = null;

	static public AudioPlayer audioPlayer = null;
	static public TouchPad touchPad = null;
	static public StartAppAd startAppAd = null;
	static public AndroidGame instance = null;
	static public View bannerView = null;
	static public AdView adView = null;
	static public boolean touchPadEnabled = true;

	// Message codes: 1 hide banner, 2 show banner, 3 hide touch pad,
	// 4 show touch pad, 5 more apps, 6 random interstitial, 7 AdMob interstitial
	static public Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (bannerView != null)
					bannerView.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				if (bannerView != null)
					bannerView.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				if (touchPadEnabled)
					if (touchPad != null)
						touchPad.hide();
			} else if (msg.what == 4) {
				if (touchPadEnabled)
					if (touchPad != null)
						touchPad.show();
			} else if (msg.what == 5) {
				if (instance != null)
					showMoreAppsOrInterstitial();
			} else if (msg.what == 7) {
				if (instance != null)
					requestInterstitial();
			} else if (msg.what == 6) {
				if (instance != null) {
					// A one-in-three draw: rand is 0, 1 or 2, so about a third of requests go to
					// AdMob and the rest to the Chartboost path.
					Random random = new Random();
					int rand = random.nextInt(3);
					if (rand == 0)
						requestInterstitial();
					else
						cacheOrShowInterstitial();
				}
			}
		}
	};

	public FrameLayout layout = null;
	public boolean landscape = true;

	/**
	 * Starts an AdMob load and attaches a listener that decides what to show once the load
	 * finishes or fails. On the first call interstitial is built from instance, so an activity
	 * must exist at that point.
	 */
	public static void requestInterstitial() {

		interstitialPending = true;
		if (interstitial == null) {
			interstitial = new InterstitialAd(instance);
			interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		}

		AdRequest adRequest = new AdRequest.Builder().build();

		if (interstitial != null) {
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			// setAdListener replaces the previous listener on every call, so only the latest
			// request's callbacks run.
			AdListener adListener = new AdListener() {

				@Override
				public final void a() {
					// If interstitial.a() is false while a show is still pending, a StartApp ad
					// takes its place. The pending flag is cleared either way.
					if (interstitial.a() && interstitialPending)
						interstitial.b();
					else if (interstitialPending)
						showStartAppAd();
					interstitialPending = false;

				}

				@Override
				public final void onAdFailedToLoad(int errorCode) {
					// A failure during a pending show falls back to StartApp. With nothing pending
					// but an exit in progress, the back press is passed to StartApp and the
					// activity finishes at once.
					if (interstitialPending)
						showStartAppAd();
					else if (exitPending) {
						exitPending = false;
						startAppAd.onBackPressed();
						instance.finish();
					}
					interstitialPending = false;
				}

				@Override
				public final void c() {
					// Finishes the activity only when this ad was part of an exit.
					if (exitPending) {
						exitPending = false;
						instance.finish();
					}
				}
			};

			interstitial.setAdListener(adListener);
		}
	}

	/**
	 * Tries three sources in order: Chartboost more-apps, then a Chartboost interstitial, then
	 * AdMob through message 7. If no Chartboost ad is cached and interstitial is still null,
	 * nothing is shown.
	 */
	public static void showMoreAppsOrInterstitial() {
		if (Chartboost.hasMoreApps("Default"))
			Chartboost.showMoreApps("Default");
		else if (Chartboost.hasInterstitial("Default"))
			Chartboost.showInterstitial("Default");
		else if (interstitial != null)
			handler.sendEmptyMessageDelayed(7, 0);

	}

	/**
	 * Shows a cached Chartboost interstitial at once. Otherwise it marks cachePending and starts a
	 * cache, which didCacheInterstitial shows when it arrives. With no network, no cache starts
	 * and cachePending stays set, so a later cache, such as the one onStart requests, is shown
	 * when it completes.
	 */
	public static void cacheOrShowInterstitial() {
		if (Chartboost.hasInterstitial("Default"))
			Chartboost.showInterstitial("Default");
		else {
			cachePending = true;
			ConnectivityManager cm = (ConnectivityManager) instance
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
				Chartboost.cacheInterstitial("Default");
		}
	}

	/**
	 * Registered with Chartboost in onCreate; every callback here acts only when one of the static
	 * pending flags is set.
	 */
	public ChartboostDelegate chartboostListener = new ChartboostDelegate() {

		@Override
		public final void didCacheInterstitial(String location) {
			if (cachePending) {
				cachePending = false;
				Chartboost.showInterstitial("Default");
			}
		}

		@Override
		public final void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			// When an on-demand cache fails, the more-apps, interstitial and AdMob chain is tried
			// instead.
			if (cachePending) {
				cachePending = false;
				showMoreAppsOrInterstitial();
			}
			super.didFailToLoadInterstitial(location, error);

		}

		@Override
		public final void didDismissInterstitial(String location) {
			// After a Chartboost ad shown on back press closes, exitGame gives AdMob a turn before
			// the activity finishes.
			if (exitPending) {
				exitPending = false;
				exitGame();
			}

		}

		@Override
		public final void didDismissMoreApps(String location) {
			if (exitPending) {
				exitPending = false;
				exitGame();
			}
		}
	};

	/**
	 * Goes through message 2 rather than setting visibility directly, so the view change runs on
	 * the handler's thread.
	 */
	static private void showBanner() {
		handler.sendEmptyMessageDelayed(2, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because the AdView and the static helpers below read instance.
		instance = this;
		com.a.a.a_2.a("YOUR_ANALYTICS_APP_KEY");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width, height;
		// The orientation is forced and the buffer sized so the longer side is the width in
		// landscape. For example, metrics of 1080x1920 give a 1920x1080 buffer whatever rotation
		// the metrics were taken in.
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			width = Math.max(dm.widthPixels, dm.heightPixels);
			height = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			width = Math.min(dm.widthPixels, dm.heightPixels);
			height = Math.max(dm.widthPixels, dm.heightPixels);
		}

		layout = new FrameLayout(this);
		AndroidGame.audioPlayer = new AudioPlayer();
		// The RGB_565 config matches the surface format GameView sets in surfaceCreated.
		gameView = new GameView(this, width, height, Bitmap.Config.RGB_565);
		// Must come after gameView exists, since its bitmap is passed in along with the SDK level
		// and the chosen size.
		w.i(Build.VERSION.SDK_INT, width, height, gameView.getBuffer(), new w());
		layout.addView(gameView);
		setContentView(layout);

		// Interstitial ads
		exitPending = false;
		Chartboost
				.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID",
						"YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(chartboostListener);
		Chartboost.onCreate(this);

		// Banner ads
		adView = new AdView(instance);
		adView.setAdSize(AdSize.a);
		adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AdListener adListener = new AdListener() {
			@Override
			public final void a() {
				if (bannerView == null) {
					DisplayMetrics metric = getResources().getDisplayMetrics();
					FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
							(int) (320 * metric.density),
							(int) (50 * metric.density));
					lps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					// setAlpha is only available from API 11, hence the version guard.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						adView.setAlpha(.8f);
					layout.addView(adView, lps);
					bannerView = adView;
				}
			}

			@Override
			public final void onAdFailedToLoad(int errorCode) {
			}
		};
		adView.setAdListener(adListener);

		// The pad is built here but its buttons are added only when message 4 calls show.
		if (touchPadEnabled)
			touchPad = new TouchPad(this, layout);

		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		startAppAd = new StartAppAd(this);
		// After 2.5 seconds, message 7 starts an AdMob request, and the listener shows the ad once
		// it has loaded.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				handler.sendEmptyMessageDelayed(7, 0);
			}
		}, 2500);

	}

	/**
	 * Outside an exit, this shows a StartApp ad and preloads the next one. During an exit, the
	 * back press is handed to StartApp and the activity finishes.
	 */
	public static void showStartAppAd() {
		if (!exitPending) {
			if (startAppAd != null) {
				startAppAd.showAd(); // show the ad
				startAppAd.loadAd(); // load the next ad
			}
		} else {
			startAppAd.onBackPressed();
			instance.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		// The caches are refilled on every start, so the hasInterstitial and hasMoreApps checks
		// elsewhere can succeed.
		Chartboost.cacheInterstitial("Default");
		Chartboost.cacheMoreApps("Default");

	}

	@Override
	public void onPause() {
		super.onPause();
		if (startAppAd != null)
			startAppAd.onPause();
		com.a.a.b.a(this);
		Chartboost.onPause(this);
		// Code 5 is also what onWindowFocusChanged sends on losing focus; onResume mirrors it with
		// 6.
		w.m(5, 0, 0);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (startAppAd != null)
			startAppAd.onResume();
		com.a.a.b.b(this);
		Chartboost.onResume(this);
		w.m(6, 0, 0);
		// The banner is made visible again on every resume, even if the game hid it with the ads
		// setting.
		showBanner();
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	public void onDestroy() {
		// The AdView is destroyed whether or not it was ever shown as the banner.
		if (adView != null) {
			adView.a();
			adView = null;
		}
		bannerView = null;
		w.m(7, 0, 0);
		Chartboost.onDestroy(this);
		// Cleared so later static calls see no activity; handler codes 5 to 7 check for this.
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// If Chartboost consumes the back press, nothing else happens. Otherwise a cached
		// interstitial, then more-apps, is shown with exitPending set so its dismiss callback
		// exits. With neither cached, exitGame runs.
		if (!Chartboost.onBackPressed())
			if (Chartboost.hasInterstitial("Default")) {
				exitPending = true;
				Chartboost.showInterstitial("Default");
			} else if (Chartboost.hasMoreApps("Default")) {
				exitPending = true;
				Chartboost.showMoreApps("Default");
			} else
				exitGame();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and triggers the random interstitial choice of message 6.
			handler.sendEmptyMessageDelayed(6, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (touchPadEnabled && touchPad != null
				&& touchPad.enabled) {
			// Pointer index is packed above the action code
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// Guards getX and getY against an index that is out of range for this event.
			if (pointerIndex < event.getPointerCount()) {
				// Masking with ACTION_MASK drops the pointer index, so ACTION_POINTER_DOWN and
				// ACTION_POINTER_UP match their cases whichever finger caused them.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				// The first button whose bounds strictly contain the point is pressed and records
				// the pointer index, so a later ACTION_POINTER_UP with that index releases it.
				case MotionEvent.ACTION_POINTER_DOWN: {
					int pointerX = (int) event.getX(pointerIndex);
					int pointerY = (int) event.getY(pointerIndex);
					for (int i = 0; i < touchPad.buttons.size(); i++) {
						TouchPad.PadButton button = touchPad.buttons.get(i);
						if (pointerX > button.getLeft()
								&& pointerX < button.getRight()
								&& pointerY > button.getTop()
								&& pointerY < button.getBottom()) {
							button.setPressedState(true);
							button.touchX = pointerX;
							button.touchY = pointerY;
							button.pointerIndex = pointerIndex;
							button.refreshLayout();
							result = true;
							break;
						}
					}
					break;
				}
				// When the last finger lifts, the first button still holding a pointer index is
				// released.
				case MotionEvent.ACTION_UP:
					for (int i = 0; i < touchPad.buttons.size(); i++) {
						TouchPad.PadButton button = touchPad.buttons.get(i);
						if (button.pointerIndex != -1) {
							button.setPressedState(false);
							button.refreshLayout();
							button.pointerIndex = -1;
							result = true;
							break;
						}
					}
					break;
				// A move only tests whether the point lies over a button, so moves on the pad are
				// consumed without reaching w.m and do not change any button.
				case MotionEvent.ACTION_MOVE: {
					int pointerX = (int) event.getX(pointerIndex);
					int pointerY = (int) event.getY(pointerIndex);
					for (int i = 0; i < touchPad.buttons.size(); i++) {
						TouchPad.PadButton button = touchPad.buttons.get(i);
						if (pointerX > button.getLeft()
								&& pointerX < button.getRight()
								&& pointerY > button.getTop()
								&& pointerY < button.getBottom()) {
							result = true;
							break;
						}
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					for (int i = 0; i < touchPad.buttons.size(); i++) {
						TouchPad.PadButton button = touchPad.buttons.get(i);
						if (button.pointerIndex == pointerIndex) {
							button.setPressedState(false);
							button.refreshLayout();
							button.pointerIndex = -1;
							result = true;
							break;
						}
					}
					break;
				default:
					break;
				}
			}
			// Events the pad handled go to the superclass instead of the game; all other events
			// fall through, so touches off the pad still reach the game.
			if (result) {

				return super.onTouchEvent(event);
			}
		}

		// getAction is compared without masking, so only single-pointer DOWN, UP and MOVE are
		// forwarded, as codes 1, 2 and 3. Secondary pointer events go to the superclass.
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (action == MotionEvent.ACTION_MOVE) {
			w.m(3, x, y);
			result = true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			w.m(1, x, y);
			result = true;
		} else if (action == MotionEvent.ACTION_UP) {
			w.m(2, x, y);
			result = true;
		} else
			result = super.onTouchEvent(event);

		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			w.m(6, 0, 0);
			showBanner();
		} else
			w.m(5, 0, 0);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * If an AdMob interstitial has been created, a new load is requested with exitPending set, so
	 * its listener finishes the activity. Otherwise the activity finishes at once.
	 */
	private static void exitGame() {
		if (interstitial != null) {
			exitPending = true;
			requestInterstitial();
		} else
			instance.finish();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The window is visible only while the orientation matches the one forced in onCreate; any
		// other orientation value leaves visibility unchanged.
		if (landscape) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setVisible(true);
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setVisible(false);
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setVisible(true);
			else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setVisible(false);
		}
	}
	
	// Audio
	public static void unmuteSound() {
		audioPlayer.unmute();
	}

	public static void releaseAudio() {
		audioPlayer.release();
	}

	public static void muteSound() {
		audioPlayer.mute();
	}

	public static int initAudio(int sampleRate, int numChannels, int numBitsPerSample,
			int bufferSize) {
		// Returns AudioPlayer.init's result, which is 1 on success and 0 on rejection.
		return audioPlayer.init(sampleRate, numChannels, numBitsPerSample,
				bufferSize);

	}

	public static int writeAudio(short[] audioData, int sampleCount) {
		return audioPlayer.write(audioData, sampleCount);
	}

	// Save to preference
	public static int savePreference(String filename, String key, String value) {
		// Values are stored as strings in a private SharedPreferences file named by filename, and
		// commit writes synchronously. The "G-Sensor" file stores nothing. 1 is returned on every
		// path.
		if (filename.equalsIgnoreCase("G-Sensor")) {
			if (instance != null && key.equalsIgnoreCase("G-State")
					&& value.equalsIgnoreCase("true"))
				;
		} else {
			SharedPreferences pref = instance.getSharedPreferences(filename, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
		}

		return 1;
	}

	/**
	 * A missing key, or any key in the "G-Sensor" file, yields the empty default.
	 */
	public static String loadPreference(String filename, String key) {
		String result = "";

		if (filename.equalsIgnoreCase("G-Sensor")) {

		} else {
			SharedPreferences settings = instance.getSharedPreferences(filename,
					Context.MODE_PRIVATE);
			result = settings.getString(key, "");
		}

		return result;
	}

	// Handle a command from the game
	public static int handleCommand(String command) {
		// Commands are matched ignoring case. View changes are queued as handler codes;
		// "scoreboard" and unknown commands do nothing. "exit" finishes at once without the ad
		// chain used by the back key.
		if (command.equalsIgnoreCase("showinterstitial")) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(6, 0);
		} else if (command.equalsIgnoreCase("more")) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(5, 0);
		} else if (command.equalsIgnoreCase("showkeypad")) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(4, 0);
		} else if (command.equalsIgnoreCase("hidekeypad")) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(3, 0);
		} else if (command.equalsIgnoreCase("scoreboard")) {
		} else if (command.equalsIgnoreCase("exit"))
			instance.finish();
		return 1;
	}

	// Apply setting on the fly
	public static int applySetting(String type, String value) {
		// "sound" and "ads" act only on "true" or "false", and any other value is ignored. "url"
		// opens the value with ACTION_VIEW and needs a live instance. "score" does nothing.
		if (type.equalsIgnoreCase("score")) {

		} else if (type.equalsIgnoreCase("sound")) {
			if (value.equalsIgnoreCase("true")) {
				audioPlayer.unmute();
			} else if (value.equalsIgnoreCase("false")) {
				audioPlayer.mute();
			}
		} else if (type.equalsIgnoreCase("ads")) {
			if (value.equalsIgnoreCase("true")) {
				if (handler != null)
					handler.sendEmptyMessageDelayed(2, 0);
			} else if (value.equalsIgnoreCase("false")) {
				if (handler != null)
					handler.sendEmptyMessageDelayed(1, 0);
			}
		} else if (type.equalsIgnoreCase("url")) {
			Uri uri = Uri.parse(value);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			instance.startActivity(intent);
		}

		return 1;
	}

	public static void drawRegion(int xStart, int yStart, int xEnd, int yEnd) {
		// Ignored until onCreate has built the view.
		if (gameView != null)
			gameView.drawBufferRegion(xStart, yStart, xEnd, yEnd);
	}

	// AudioPlayer
	public final class AudioPlayer {
		private PlaybackListener listener = new PlaybackListener();
		private AudioTrack track;
		/**
		 * Muting drops samples in write instead of pausing the track, so playback position keeps
		 * its pace.
		 */
		private boolean muted = false;

		public final void mute() {
			muted = true;
		}

		public final void unmute() {
			muted = false;
		}

		/**
		 * When muted or not playing, this reports all sampleCount samples as written without
		 * writing any, so the caller keeps going. Otherwise it returns AudioTrack.write's count.
		 */
		public final int write(short[] audioData, int sampleCount) {

			int result = sampleCount;
			if (!muted && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				result = track.write(audioData, 0, sampleCount);
			}

			return result;
		}

		/**
		 * Stops and releases any previous track before building a new one. Returns 0 for a bit
		 * depth other than 8 or 16, a channel count other than 1 or 2, or a new track not in the
		 * stopped state. Returns 1 once play has started.
		 */
		public final int init(int sampleRate, int numChannels,
				int numBitsPerSample, int bufferSize) {
			int result = 1;
			if (track != null) {
				track.stop();
				track.release();
			}
			// Initialize the track
			int format = 0;
			int periodInFrames = 4096;
			if (numBitsPerSample == 16)
				format = AudioFormat.ENCODING_PCM_16BIT;
			else if (numBitsPerSample == 8)
				format = AudioFormat.ENCODING_PCM_8BIT;
			else {
				return 0;
			}
			int channels = 0;
			if (numChannels == 2)
				channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			else if (numChannels == 1)
				channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else {
				return 0;
			}
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
					channels, format);
			// Below the platform minimum, the buffer is raised to that minimum and the period
			// becomes the whole minimum buffer in frames. For example, 8192 bytes at 16-bit stereo
			// (4 bytes per frame) gives 2048 frames.
			if (bufferSize < minBufferSize) {
				// The notification period is half the minimum buffer, in frames.
				periodInFrames = minBufferSize
						/ (numBitsPerSample * 2 * numChannels / 8);
				bufferSize = minBufferSize;
			}
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channels, format, bufferSize, AudioTrack.MODE_STREAM);
			track.setPlaybackPositionUpdateListener(listener);
			// Every period fires onPeriodicNotification, which calls w.sc(), so this value sets
			// how often that call is made.
			track.setPositionNotificationPeriod(periodInFrames);
			// A good track starts playing at once so that write, which needs PLAYSTATE_PLAYING,
			// can feed it.
			if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				track.release();
				result = 0;
			} else {
				track.play();
			}
			return result;
		}

		public final void release() {
			if (track != null) {
				track.stop();
				track.release();
			}
			// Nulled so a later init does not stop and release the track again.
			track = null;
		}

		private final class PlaybackListener implements
				AudioTrack.OnPlaybackPositionUpdateListener {
			@Override
			public final void onPeriodicNotification(AudioTrack track) {

				// Both playback callbacks make the same w.sc() call.
				w.sc();
			}

			@Override
			public final void onMarkerReached(AudioTrack track) {
				w.sc();
			}
		}
	}

	// GameView
	public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder surfaceHolder;
		private boolean surfaceReady = false;
		private int width, height;
		private int pixelFormat;
		/**
		 * Created once at construction and never resized; drawBufferRegion copies its pixels to
		 * the surface.
		 */
		private Bitmap buffer;

		public GameView(Context context, int width, int height, Bitmap.Config config) {
			super(context);
			this.width = width;
			this.height = height;

			this.pixelFormat = PixelFormat.RGB_565;

			surfaceHolder = this.getHolder();
			surfaceHolder.addCallback(this);

			buffer = Bitmap.createBitmap(width, height, config);
		}

		public final Bitmap getBuffer() {
			return buffer;
		}

		/**
		 * Locks only the given rectangle but draws the whole bitmap at the origin, relying on the
		 * locked canvas's clip to limit painting to rect. Returns false before surfaceCreated,
		 * after surfaceDestroyed, or when the lock fails.
		 */
		public final boolean drawBufferRegion(final int xStart, int yStart,
				int xEnd, int yEnd) {
			Rect rect = new Rect(xStart, yStart, xEnd, yEnd);
			Canvas canvas;

			if (!surfaceReady)
				return false;

			canvas = surfaceHolder.lockCanvas(rect);
			if (canvas != null) {
				canvas.drawBitmap(buffer, 0, 0, null);
				surfaceHolder.unlockCanvasAndPost(canvas);
				return true;
			}

			return false;
		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			// RGB_565 matches the buffer's bitmap config.
			holder.setFormat(pixelFormat);
			surfaceReady = true;
			Log.d("GameView", "surfaceCreated: width:" + width + " height:"
					+ height);
		}

		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Redraws the whole buffer using the size fixed at construction, not the new width and
			// height passed in.
			drawBufferRegion(0, 0, this.width, this.height);
			Log.d("GameView", "Update: width:" + this.width + " height:"
					+ this.height);
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so drawBufferRegion stops locking a surface that no longer exists.
			surfaceReady = false;
		}
	}
}
