/*
 * Starts the game and checks that it reaches the main menu, state 3, on an 800 by 480 view after
 * binding every texture slot from 1 to 111.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startReachesTheMainMenuWithEveryTextureLoaded() {
		start();
		assertEquals(3, game.state());
		assertEquals(800, game.view.getWidth());
		assertEquals(480, game.view.getHeight());
		int[] textureIds = GameStart.field(game.renderer, "textureIds");
		for (int slot = 1; slot < 112; slot++) {
			assertTrue("texture " + slot, game.glCalls.boundTextures.contains(textureIds[slot]));
		}
		// The main menu draws the title image and its labels in the font.
		game.glCalls.boundTextures.clear();
		game.frames(1);
		assertTrue(game.glCalls.boundTextures.contains(textureIds[1]));
		assertTrue(game.glCalls.boundTextures.contains(textureIds[26]));
	}
}
