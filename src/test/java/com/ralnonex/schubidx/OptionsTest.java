/*
 * Changes options by taps on the options screen, state 2, and reads back the renderer's settings,
 * the music player or a level frame's bound textures. OK keeps the changes across a second
 * start(), Cancel and Back drop them, and Reset brings back the defaults.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;

public class OptionsTest extends GameTest {

	/**
	 * Builds a new Settings on each call and fills it from the renderer's manager, so every
	 * assertion reads the values held at that moment.
	 */
	SettingsManager.Settings settings() {
		SettingsManager manager = GameStart.field(game.renderer, "settingsManager");
		SettingsManager.Settings settings = manager.new Settings();
		manager.copySettingsTo(settings);
		return settings;
	}

	void options() {
		tap(500, 330);
		assertEquals(2, game.state());
	}

	@Test
	public void okKeepsAFasterRotationAfterARestart() {
		start();
		options();
		tap(620, 400); // ROT. SPEED plus
		tap(180, 160); // OK
		assertEquals(3, game.state());
		start();
		// The plus moved the default index 14, with speed 15, one step up.
		assertEquals(15, settings().rotationSpeedIndex);
		assertEquals(16, settings().rotationSpeed);
	}

	@Test
	public void cancelBackAndResetDiscardChanges() {
		start();
		options();
		tap(620, 400);
		tap(550, 160); // CANCEL
		assertEquals(3, game.state());
		assertEquals(14, settings().rotationSpeedIndex);
		options();
		tap(620, 355); // SFX VOLUME plus
		back();
		options();
		tap(180, 160);
		// 2 is the default SFX index, so Back threw the plus away.
		assertEquals(2, settings().sfxVolumeIndex);
		options();
		tap(550, 310); // MUSIC VOLUME minus
		tap(200, 265); // CTRLS
		tap(350, 160); // RESET
		tap(180, 160);
		assertEquals(2, settings().musicVolumeIndex);
		assertFalse(settings().throttleEnabled);
	}

	@Test
	public void plusAtTheTopAndMinusAtTheBottomChangeNothing() {
		// 19, 11 and 0 are the highest rotation, the highest SFX and the lowest music indexes the
		// loader accepts, so the taps at those ends change nothing. Music index 0 also means
		// muted.
		saveOptions("<settings><version>3</version><rotationspeed>19</rotationspeed>"
				+ "<sfxvolume>11</sfxvolume><musicvolume>0</musicvolume></settings>");
		start();
		options();
		tap(620, 400);
		tap(620, 355);
		tap(550, 310);
		tap(180, 160);
		assertEquals(19, settings().rotationSpeedIndex);
		assertEquals(11, settings().sfxVolumeIndex);
		assertEquals(0, settings().musicVolumeIndex);
		assertTrue(settings().musicMuted);
	}

	@Test
	public void okPlaysTheNewTuneAtTheNewVolume() {
		start();
		options();
		tap(300, 220); // TUNE: 1
		tap(620, 310); // MUSIC VOLUME plus: 3
		tap(180, 160);
		MediaPlayer music = GameStart.field(audio(), "music");
		assertEquals(R.raw.tune1, shadowOf(music).getSourceResId());
		assertEquals(SettingsManager.musicVolumes[3], shadowOf(music).getLeftVolume(), 0.0f);
		// The credits give the new tune back too.
		tap(500, 190);
		tap(750, 60);
		// The field is read again, since the player held before the credits need not be the one in
		// use after them.
		music = GameStart.field(audio(), "music");
		assertEquals(R.raw.tune1, shadowOf(music).getSourceResId());
	}

	@Test
	public void aNewSteeringTypeTakesEffectInTheNextLevel() {
		start();
		options();
		tap(500, 265); // STEER: PRESS 2 becomes PRESS 3
		tap(180, 160);
		startLevel(1);
		int[] textureIds = GameStart.field(game.renderer, "textureIds");
		// The set is cleared first so that only the bindings of the first level frame count, not
		// those from loading.
		game.glCalls.boundTextures.clear();
		game.frames(1);
		assertTrue(game.glCalls.boundTextures.contains(textureIds[103]));
		assertFalse(game.glCalls.boundTextures.contains(textureIds[83]));
	}
}
