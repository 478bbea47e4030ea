/*
 * Opens the tutorial, state 12, from the mission screen. It checks the hint shown after 4.5 of
 * play, that OK leads back to the menu, and that the tutorial ends by itself between 21.5 and
 * 22.5.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialTest extends GameTest {

	@Test
	public void missionNextRunsTheTutorialAndOkEndsIt() {
		start();
		tap(500, 260); // MISSION
		assertEquals(9, game.state());
		tap(700, 100); // NEXT
		assertEquals(12, game.state());
		play(4.5);
		GameEngine.AdditionalDisplayItems items = GameStart.field(game.renderer, "displayItems");
		assertEquals(3, items.mMessage);
		tap(750, 60); // OK
		assertEquals(3, game.state());
	}

	@Test
	public void theTutorialEndsAfterTheLastHint() {
		start();
		tap(500, 260);
		tap(700, 100);
		play(21.5);
		assertEquals(12, game.state());
		play(1);
		assertEquals(3, game.state());
	}
}
