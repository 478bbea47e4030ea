/*
 * Checks through the started game how AudioPlayer behaves: the saved tune plays at launch, the
 * held thrust key starts a single endless effect loop that ends when the level is left, pause and
 * resume hold and continue the music, and volume 0 silences both music and effects. State is read
 * from AudioPlayer's private fields through GameStart.field, and plays are read from Robolectric's
 * SoundPool shadow. Effects play on the AudioThread, so the checks poll with await.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class AudioTest extends GameTest {

	MediaPlayer music() {
		return GameStart.field(audio(), "music");
	}

	List<ShadowSoundPool.Playback> playbacks(int effect) {
		// The shadow records every play of a resource id.
		return shadowOf(audio().soundPool).getResourcePlaybacks(effect);
	}

	@Test
	public void theChosenTunePlaysAtStart() {
		saveOptions("<settings><version>3</version><tune>2</tune></settings>");
		start();
		assertTrue(audio().isPlaying());
		assertEquals(R.raw.tune2, shadowOf(music()).getSourceResId());
	}

	@Test
	public void thrustLoopsItsSoundUntilTheLevelIsLeft() throws InterruptedException {
		start();
		startLevel(1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K);
		game.frames(1);
		await(() -> playbacks(R.raw.sound_thrust).size() == 1);
		// A loop count of -1 is SoundPool's endless loop.
		assertEquals(-1, playbacks(R.raw.sound_thrust).get(0).loop);
		// While the bit stays set the loop goes on and is not started again.
		game.frames(10);
		// Waits until the AudioThread has taken every posted mask, so the count below covers all
		// eleven frames.
		await(() -> (long) GameStart.field(audio(), "pendingMask") == 0L);
		assertEquals(1, playbacks(R.raw.sound_thrust).size());

		tap(400, 440); // the exit icon
		assertEquals(5, game.state());
		int[] streams = GameStart.field(audio(), "streams");
		// Leaving the level must have stopped the loop and set its stream slot back to 0.
		assertEquals(0, streams[AudioPlayer.LOOP_EFFECT]);
	}

	@Test
	public void pauseAndResumeHoldAndContinueTheMusic() {
		start();
		game.controller.pause();
		assertFalse(audio().isPlaying());
		game.controller.resume();
		assertTrue(audio().isPlaying());
	}

	@Test
	public void aMutedSettingPlaysNothing() throws InterruptedException {
		saveOptions("<settings><version>3</version><sfxvolume>0</sfxvolume><musicvolume>0</musicvolume></settings>");
		start();
		// playMusic returns before creating a player while music is muted.
		assertNull(music());
		startLevel(1);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K);
		game.frames(5);
		await(() -> (long) GameStart.field(audio(), "pendingMask") == 0L);
		assertTrue(playbacks(R.raw.sound_thrust).isEmpty());
	}
}
