/*
 * Flies level 1 under each steering type and checks that turning, thrusting and dropping change
 * the renderer's controls, ship position and display items. It also checks that the HUD exit icon
 * and Back return to state 5, and that a cancelled two-finger gesture lets go of every held
 * control. Touches go through ControlSurfaceView, keys through dispatchKeyEvent, and frames
 * through GameStart.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

public class FlyTest extends GameTest {

	/** Holds a control: a key for steering type 4, else a touch at x, y; then frames. */
	void hold(int type, int keyCode, float x, float y, int frames) {
		if (type == 4) {
			key(KeyEvent.ACTION_DOWN, keyCode);
		} else {
			touch(MotionEvent.ACTION_DOWN, x, y);
		}
		// For type 0, KEYCODE_S marks the turn, and the 50-unit drag to the right is the swipe
		// that makes it.
		if (type == 0 && keyCode == KeyEvent.KEYCODE_S) {
			touch(MotionEvent.ACTION_MOVE, x + 50, y); // a swipe to the right
		}
		game.frames(frames);
		if (type == 4) {
			key(KeyEvent.ACTION_UP, keyCode);
		} else {
			touch(MotionEvent.ACTION_UP, x, y);
		}
		// One frame after the release, so the game processes it before the next check.
		game.frames(1);
	}

	@Test
	public void eachSteeringTypeTurnsThrustsAndDrops() {
		// Where each type turns, thrusts and drops (scene positions of the small layout).
		float[][] turn = { { 100, 240 }, { 60, 110 }, { 60, 110 }, { 60, 110 }, { 0, 0 } };
		float[][] thrust = { { 700, 100 }, { 700, 100 }, { 710, 110 }, { 710, 110 }, { 0, 0 } };
		float[][] drop = { { 700, 400 }, { 700, 400 }, { 740, 280 }, { 740, 280 }, { 0, 0 } };
		for (int type = 0; type <= 4; type++) {
			// Each type saves its own options and launches again, because the options are read
			// when the game starts.
			saveOptions("<settings><version>3</version><steeringtype>" + type + "</steeringtype></settings>");
			start();
			startLevel(1);
			GameEngine.UserControlsState controls = GameStart.field(game.renderer, "controls");
			GameEngine.ShipPosition ship = GameStart.field(game.renderer, "shipPosition");
			GameEngine.AdditionalDisplayItems items = GameStart.field(game.renderer, "displayItems");

			// KEYCODE_A only matters for type 4, the one that takes keys.
			int turnKey = (type == 0) ? KeyEvent.KEYCODE_S : KeyEvent.KEYCODE_A;
			hold(type, turnKey, turn[type][0], turn[type][1], 1);
			assertNotEquals("type " + type, 0, controls.mThrustAngle);

			float startY = ship.mPositionY;
			// 30 frames at 1/60 s are half a second; y points up, so a higher mPositionY means the
			// ship rose.
			hold(type, KeyEvent.KEYCODE_K, thrust[type][0], thrust[type][1], 30);
			assertTrue("type " + type, ship.mPositionY > startY);

			hold(type, KeyEvent.KEYCODE_L, drop[type][0], drop[type][1], 1);
			assertEquals("type " + type, 0, items.mCargoLeftLila);
			// State 1 is the level, which the drop must not leave.
			assertEquals(1, game.state());
		}
	}

	@Test
	public void theExitIconAndBackLeaveTheLevel() {
		start();
		startLevel(1);
		int[] textureIds = GameStart.field(game.renderer, "textureIds");
		// Index 43 of the renderer's textures was bound, so the exit icon was drawn.
		assertTrue(game.glCalls.boundTextures.contains(textureIds[43])); // the exit icon on the HUD
		GameEngine.AdditionalDisplayItems items = GameStart.field(game.renderer, "displayItems");
		assertEquals(3, items.mMinutes);
		assertTrue(items.mCountdownPresent);
		tap(400, 440);
		assertEquals(5, game.state());
		// y 430 falls in the first row of the level list, which covers 400 to 470.
		tap(400, 430); // level 1 again
		game.frames(1);
		assertEquals(1, game.state());
		back();
		assertEquals(5, game.state());
	}

	/** One event with a finger (ids 0, 1, ...) at each scene position x, y. */
	void fingers(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			// Scene y points up and view y points down, so the value is flipped against the view
			// height.
			at[i].y = game.view.getHeight() - xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		game.view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aCancelledGestureReleasesEveryHeldControl() {
		start();
		startLevel(1);
		GameEngine.UserControlsState controls = GameStart.field(game.renderer, "controls");
		// Steering type 2: one finger on the left button, a second one on thrust.
		fingers(MotionEvent.ACTION_DOWN, 60, 110);
		// Pointer index 1, shifted into the action, puts a second finger down while the first
		// stays down.
		fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 110, 710, 110);
		game.frames(2);
		assertTrue(controls.mThrustPressed);
		// A cancel ends both fingers without any UP.
		fingers(MotionEvent.ACTION_CANCEL, 60, 110, 710, 110);
		game.frames(1);
		assertFalse(controls.mThrustPressed);
		int angle = controls.mThrustAngle;
		game.frames(2);
		// An unchanged angle shows that the left button no longer turns the ship.
		assertEquals(angle, controls.mThrustAngle);
	}
}
