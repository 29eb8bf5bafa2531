/*
 * Checks what AndroidGame hands the engine w and what w hands back. Each w.m() call is recorded as
 * {what, a, b}, and sc() calls are counted. Tests launch the game, clear the record, then act
 * through the activity controller, dispatched touches or AndroidGame's static calls.
 * assertMessages then compares the whole record in order. Further tests cover the touch pad, audio
 * setup and writes, preferences, the url setting and exit command, drawing before a surface, and
 * orientation changes.
 */
package com.lorrovik.efferso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.a.a.b;
import com.google.android.gms.w;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.List;

/** The jobs that pass between AndroidGame and the engine. */
public class EngineJobsTest extends GameTest {
	/**
	 * A single-pointer event at (x, y), with down time and event time both now and meta state 0.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	private static void assertMessages(int[]... expected) {
		List<int[]> received = w.messages;
		// The length is checked first, so an extra or missing message fails even when every
		// expected one matches.
		assertEquals(expected.length, received.size());
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], received.get(i));
	}

	@Test
	public void lifecycleAndFocusReachTheEngineAndAnalytics() {
		launch();
		w.messages.clear();
		controller.pause();
		assertFalse(b.sessionOpen);
		controller.resume();
		assertTrue(b.sessionOpen);
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		controller.pause().stop().destroy();
		// Traced in order: pause gives 5 and resume 6, focus lost gives 5 and focus back 6, then
		// pause gives 5 and stop or destroy gives 7. Analytics closes its session on pause and
		// reopens it on resume.
		assertMessages(new int[] { 5, 0, 0 }, new int[] { 6, 0, 0 }, new int[] { 5, 0, 0 },
				new int[] { 6, 0, 0 }, new int[] { 5, 0, 0 }, new int[] { 7, 0, 0 });
	}

	@Test
	public void singlePointerTouchesReachTheEngineAndASecondFingerDoesNot() {
		launch();
		w.messages.clear();
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 30));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 90));
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = 120 + 50 * i;
			points[i].y = 90;
		}
		long now = SystemClock.uptimeMillis();
		// Pointer index 1 goes in the action's index bits, making this the second finger's down.
		// It adds no message, so only down 1, move 3 and up 2 are recorded.
		game.dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids,
				points, 0, 0, 1, 1, 0, 0, 0, 0));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 90));
		assertMessages(new int[] { 1, 40, 30 }, new int[] { 3, 120, 90 }, new int[] { 2, 120, 90 });
	}

	@Test
	public void padButtonsTakeTheirTouchesUntilThePadIsHidden() {
		launch();
		AndroidGame.handleCommand("showkeypad");
		AndroidGame.handleCommand("showkeypad");
		idleFor(100);
		// Showing the pad twice still leaves 6 children in the layout.
		assertEquals(6, game.layout.getChildCount());
		TouchPad.PadButton left = AndroidGame.touchPad.buttons.get(0);
		int side = left.getLayoutParams().width;
		// The centre of the first button, so the touch lands on it.
		int x = (left.getLeft() + left.getRight()) / 2;
		int y = (left.getTop() + left.getBottom()) / 2;
		w.messages.clear();

		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// The press goes to the button, not the engine's touch path: two key messages for 'A' are
		// sent and the button grows 4 px wide while held. Release adds a third message and
		// restores the width.
		assertMessages(new int[] { 4, 'A', 16 }, new int[] { 4, 'A', 18 });
		assertEquals(side + 4, left.getLayoutParams().width);
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		assertMessages(new int[] { 4, 'A', 16 }, new int[] { 4, 'A', 18 }, new int[] { 4, 'A', 17 });
		assertEquals(side, left.getLayoutParams().width);

		AndroidGame.handleCommand("hidekeypad");
		idle();
		// Hiding the pad leaves only the game view, so the same point now reaches the engine as a
		// plain down touch.
		assertEquals(1, game.layout.getChildCount());
		w.messages.clear();
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		assertMessages(new int[] { 1, x, y });
	}

	@Test
	public void audioTakesSixteenAndEightBitMonoOrStereoAndMutedWritesReportAllSamples() {
		launch();
		// 24 bits and 3 channels are refused with 0, while 8-bit mono at 22050 and 16-bit stereo
		// at 44100 are taken with 1.
		assertEquals(0, AndroidGame.initAudio(44100, 2, 24, 4096));
		assertEquals(0, AndroidGame.initAudio(44100, 3, 16, 4096));
		assertEquals(1, AndroidGame.initAudio(22050, 1, 8, 4096));
		assertEquals(1, AndroidGame.initAudio(44100, 2, 16, 4096));
		short[] samples = new short[512];
		AndroidGame.muteSound();
		// Muted, writeAudio returns the whole count asked for, 300, as though every sample were
		// written; with the sound setting off it does the same with 200.
		assertEquals(300, AndroidGame.writeAudio(samples, 300));
		AndroidGame.unmuteSound();
		AndroidGame.applySetting("sound", "false");
		assertEquals(200, AndroidGame.writeAudio(samples, 200));
		AndroidGame.applySetting("sound", "true");
		// The device's period event, as the native track posts it, asks the engine for sound.
		AudioTrack track = ReflectionHelpers.getField(AndroidGame.audioPlayer, "track");
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
				ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		idle();
		// The posted event reaches the engine's sc() once idle() runs it.
		assertEquals(1, w.soundCallbacks);
		AndroidGame.releaseAudio();
	}

	@Test
	public void preferencesAreStoredExceptTheGSensorFile() {
		launch();
		AndroidGame.savePreference("scores", "best", "1200");
		AndroidGame.savePreference("scores", "level", "3");
		AndroidGame.savePreference("G-Sensor", "G-State", "true");
		assertEquals("1200", AndroidGame.loadPreference("scores", "best"));
		assertEquals("3", AndroidGame.loadPreference("scores", "level"));
		// The G-Sensor file is not written: loading its key gives an empty string and the shared
		// preferences hold no entry. A missing key in a stored file also gives an empty string
		// rather than null.
		assertEquals("", AndroidGame.loadPreference("G-Sensor", "G-State"));
		assertFalse(game.getSharedPreferences("G-Sensor", 0).contains("G-State"));
		assertEquals("", AndroidGame.loadPreference("scores", "missing"));
	}

	@Test
	public void urlSettingOpensTheUriAndExitCommandFinishes() {
		launch();
		AndroidGame.applySetting("url", "https://example.org/more");
		// The url setting starts an ACTION_VIEW activity for the parsed URI without finishing the
		// game.
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/more"), view.getData());
		assertFalse(game.isFinishing());
		AndroidGame.handleCommand("exit");
		assertTrue(game.isFinishing());
	}

	@Test
	public void drawingWaitsForASurface() {
		launch();
		AndroidGame.drawRegion(0, 0, 16, 16);
		// With no surface yet nothing is drawn: drawBufferRegion reports false, and the drawRegion
		// call before it returns without failing.
		assertFalse(AndroidGame.gameView.drawBufferRegion(0, 0, 16, 16));
	}

	@Test
	public void turningAwayFromLandscapeHidesTheGameAndTurningBackShowsIt() {
		launch();
		// Appending the port qualifier turns the device away from landscape.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		// Handled in place, as the manifest's configChanges asks: the activity is not re-created.
		assertSame(game, controller.get());
		// The activity's private visibility flag, read by reflection: it is false in portrait and
		// true again back in landscape.
		assertFalse((Boolean) ReflectionHelpers.getField(game, "mVisibleFromClient"));
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertTrue((Boolean) ReflectionHelpers.getField(game, "mVisibleFromClient"));
	}
}
