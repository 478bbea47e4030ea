/*
 * Solves level 1 with three presses of the L key and follows the result screen, state 4, into the
 * high score store, which is read back after a second start(). A qualifying time opens a letter
 * grid for a three-letter name, one that doesn't qualify opens none, and running out of time
 * restarts the level.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;

public class SolveTest extends GameTest {

	/**
	 * Each press and each release is followed by one frame, three times over, and this solves
	 * level 1.
	 */
	void dropThreeCargo() {
		for (int i = 0; i < 3; i++) {
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L);
			game.frames(1);
			key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_L);
			game.frames(1);
		}
	}

	HighscoreStore store() {
		return GameStart.field(game.renderer, "highScores");
	}

	@Test
	public void aSolvedLevelTakesANameThatIsKeptAfterARestart() {
		start();
		startLevel(1);
		dropThreeCargo();
		assertEquals(4, game.state());
		MediaPlayer music = GameStart.field(audio(), "music");
		assertEquals(R.raw.level_solved, shadowOf(music).getSourceResId());
		// A, B, C, '<', D, then E, which a full name ignores.
		float[][] letters = { { 110, 260 }, { 180, 260 }, { 250, 260 }, { 460, 50 }, { 320, 260 }, { 390, 260 } };
		for (float[] letter : letters) {
			tap(letter[0], letter[1]);
		}
		tap(750, 230); // OK
		assertEquals(5, game.state());
		start();
		HighscoreStore.Entry best = store().getEntry(1, 1);
		assertEquals("ABD", best.name);
		// Solving within a few frames stores 3 minutes, and aFailedLevelRestarts sees 0 minutes
		// after 179 of play, so the clock counts down from three minutes.
		assertEquals(3, best.minutes);
		assertEquals(1, best.rank);
		assertEquals("SCH", store().getEntry(1, 2).name);
		assertTrue(store().isSolved(1));
	}

	@Test
	public void aTimeThatDoesNotQualifyStoresNothing() {
		String entry = "<entry><rank>1</rank><time>03:00</time><name>TOP</name></entry>";
		// 03:00 is the longest time a list accepts, so no solve can beat these entries. This path
		// leaves isSolved false, whereas a direct insertEntry call marks the level solved.
		prefs().edit().putString("highscorelist", "<highscore><version>1</version><level><id>1</id>"
				+ "<solved>0</solved>" + entry + entry + entry + "</level></highscore>").commit();
		start();
		startLevel(1);
		dropThreeCargo();
		assertEquals(4, game.state());
		tap(110, 260); // no letter grid: nothing happens
		back(); // nor does Back here
		assertEquals(4, game.state());
		tap(750, 230);
		assertEquals(5, game.state());
		start();
		assertEquals("TOP", store().getEntry(1, 3).name);
		assertFalse(store().isSolved(1));
	}

	@Test
	public void aFailedLevelRestarts() throws InterruptedException {
		start();
		startLevel(1);
		play(179);
		GameEngine.AdditionalDisplayItems items = GameStart.field(game.renderer, "displayItems");
		assertEquals(0, items.mMinutes);
		play(2);
		assertEquals(1, game.state());
		assertTrue(items.mMinutes * 60 + items.mSeconds > 170);
		await(() -> shadowOf(audio().soundPool).wasResourcePlayed(R.raw.sound_failed));
	}
}
