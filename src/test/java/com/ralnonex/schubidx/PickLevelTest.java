/*
 * Pages through the level picker, state 5. Levels 6 to 10 stay locked in the lite version, so a
 * tap there keeps the picker open. Back returns to the menu, and startLevel(2) enters state 1 with
 * levelIndex 2.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickLevelTest extends GameTest {

	@Test
	public void pagesLiteLockAndBack() {
		start();
		tap(500, 400); // PLAY
		assertEquals(5, game.state());
		tap(300, 45); // NEXT: levels 6 to 10, locked in the lite version
		tap(400, 430);
		assertEquals(5, game.state());
		tap(80, 45); // PREV
		tap(700, 45); // BACK
		assertEquals(3, game.state());

		startLevel(2);
		assertEquals(1, game.state());
		assertEquals(2, (int) GameStart.field(game.renderer, "levelIndex"));
	}
}
