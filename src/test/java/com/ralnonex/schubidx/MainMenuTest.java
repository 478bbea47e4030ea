/*
 * Drives the main menu by taps at fixed scene points and checks the state number the game reports:
 * 3 is the menu itself, and each label leads to one other state.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameTest {

	@Test
	public void eachLabelOpensItsScreenAndBackReturns() {
		start();
		float[] labelY = { 400, 330, 260, 190, 120 }; // PLAY, OPTIONS, MISSION, CREDITS, EXIT
		int[] screens = { 5, 2, 9, 10, 11 };
		for (int i = 0; i < labelY.length; i++) {
			tap(500, labelY[i]);
			assertEquals(screens[i], game.state());
			back();
			assertEquals(3, game.state());
		}
	}

	@Test
	public void aTapBesideTheLabelsChangesNothing() {
		start();
		tap(470, 400);
		tap(500, 450);
		tap(200, 240);
		assertEquals(3, game.state());
	}
}
