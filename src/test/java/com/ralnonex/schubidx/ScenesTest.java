/*
 * Covers the credits, the exit notice and Back on the menu, reading the music player's source
 * through track() and the activity's finishing flag. The credits play their own music, and leaving
 * them by OK or Back brings tune0 back. The exit scene finishes the activity on OK or once it ends
 * by itself.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;

public class ScenesTest extends GameTest {

	int track() {
		MediaPlayer music = GameStart.field(audio(), "music");
		return shadowOf(music).getSourceResId();
	}

	@Test
	public void creditsSwitchFramesAndOkOrBackRestoreTheTune() {
		start();
		tap(500, 190); // CREDITS
		assertEquals(10, game.state());
		assertEquals(R.raw.credits_music, track());
		int[] textureIds = GameStart.field(game.renderer, "textureIds");
		game.glCalls.boundTextures.clear();
		// 31 frames are enough for the credits to bind texture slot 111. The set was cleared
		// first, so only these frames count.
		game.frames(31);
		assertTrue(game.glCalls.boundTextures.contains(textureIds[111]));
		tap(750, 60); // OK
		assertEquals(3, game.state());
		assertEquals(R.raw.tune0, track());
		tap(500, 190);
		back();
		assertEquals(3, game.state());
		assertEquals(R.raw.tune0, track());
	}

	@Test
	public void exitOkFinishesTheActivity() {
		start();
		tap(500, 120); // EXIT
		assertEquals(11, game.state());
		game.frames(10);
		assertFalse(game.activity.isFinishing());
		tap(750, 60);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void exitFinishesWhenTheEngineEndsItsScene() {
		start();
		tap(500, 120);
		play(3.5);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backOnTheMainMenuFinishesTheActivity() {
		start();
		back();
		assertTrue(game.activity.isFinishing());
	}
}
