/*
 * Launches MainActivity under Robolectric and then plays the GL thread's part itself. It calls the
 * renderer's surface callbacks and onDrawFrame with GLStandIn's GL10, after moving the shadow
 * clock forward for each frame. The view and renderer are found through the content view and the
 * activity's private gameController field. field reads any private field by reflection, and the
 * tests use it to inspect game state.
 */
package com.ralnonex.schubidx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the game: launches MainActivity under Robolectric and plays the GL thread's part that
 * Robolectric lacks, with GLStandIn as its GL10.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	ControlSurfaceView view;
	GameRenderer renderer;
	final GLStandIn glCalls = new GLStandIn();
	final GL10 gl = glCalls.gl();

	static GameStart launch() {
		GameStart game = new GameStart();
		// Robolectric's MediaPlayer plays only sources it has media info for: give every track some.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		game.controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the tasks posted to the main thread during startup before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		game.activity = game.controller.get();
		// The game view is the first child of the activity's content.
		game.view = (ControlSurfaceView) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
		game.renderer = field(game.activity, "gameController");
		game.renderer.onSurfaceCreated(game.gl, null);
		// The renderer gets the view's own size, so scene and view positions match.
		game.renderer.onSurfaceChanged(game.gl, game.view.getWidth(), game.view.getHeight());
		game.frames(1);
		return game;
	}

	/** Draws n frames, each after 1/60 s on the clock. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			// 16,666,667 ns are about 1/60 s; moving the shadow clock lets timing based on
			// SystemClock see each frame pass.
			ShadowSystemClock.advanceBy(Duration.ofNanos(16_666_667));
			renderer.onDrawFrame(gl);
		}
	}

	int state() {
		return renderer.getScreenState();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Walks from the runtime class up through its superclasses, so inherited fields are found;
		// the first class that declares the name wins, and if none does, an AssertionError is
		// thrown.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	@Test
	public void start() {
		// Passes as long as launching and drawing the first frame throw nothing.
		System.out.println("screen state " + launch().state());
	}
}
