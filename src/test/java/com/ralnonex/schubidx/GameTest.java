/*
 * Base class for tests that act as a player on a freshly launched game: options saved beforehand,
 * taps, touches and keys through the view, Back through the activity, and frames of play.
 * Positions are turned from scene y-up into view coordinates. start must run before any other
 * helper, since they all use game. await polls for what the AudioThread does on its own.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What a player does to the started game: taps, touches and keys through ControlSurfaceView, Back
 * through the activity. Positions are in the 800x480 scene, y up; the view is 800x480.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	GameStart game;

	GameStart start() {
		game = GameStart.launch();
		return game;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SchubiData", Context.MODE_PRIVATE);
	}

	static void saveOptions(String xml) {
		// Must run before start, as the tests do, so the launch finds the options.
		prefs().edit().putString("options", xml).commit();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The view's y points down, so the scene y is flipped against the view height.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, game.view.getHeight() - y, 0);
		game.view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap: a level takes the touch on the frame after the down, a menu on the one after the up. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		game.frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		game.frames(1);
	}

	void key(int action, int keyCode) {
		game.view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	void back() {
		game.activity.onBackPressed();
		// One frame so the state change is drawn and can be read.
		game.frames(1);
	}

	/** Plays the given seconds in frames of 1/12 s, the most the level takes in one frame. */
	void play(double seconds) {
		for (double t = 0; t < seconds; t += 1.0 / 12.0) {
			// 83,333,334 ns are about 1/12 s, so play(1) draws about twelve frames.
			ShadowSystemClock.advanceBy(Duration.ofNanos(83_333_334));
			game.renderer.onDrawFrame(game.gl);
		}
	}

	/** PLAY, then the level's row on the first page of the level select. */
	void startLevel(int level) {
		tap(500, 400);
		// Level 1 taps y 430 and level 5 taps y 130, one per row of 75 units, so only levels on
		// the first page can be reached.
		tap(400, 430 - 75 * (level - 1));
		// Two more frames let the level start before the test acts.
		game.frames(2);
	}

	AudioPlayer audio() {
		return GameStart.field(game.activity, "audioPlayer");
	}

	/** Waits for the AudioThread, which plays the effects on its own. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 polls 10 ms apart, about 2 s; the final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
