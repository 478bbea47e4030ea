/*
 * Tests the game's classes directly instead of through taps. Settings and high scores are loaded
 * from XML kept in the shared preferences, HitRegions and GlyphMap are built bare, and the
 * renderer's screens get a hand-made InputState after a surface change.
 */
package com.ralnonex.schubidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: stored settings and highscores, hit regions and touch mapping. */
public class RulesTest extends GameTest {

	/**
	 * Stores the XML as the saved options, loads it into a new manager and copies the outcome into
	 * a fresh Settings. Loading may rewrite the stored text, which the tests then read through
	 * prefs().
	 */
	static SettingsManager.Settings loadSettings(String xml) {
		saveOptions(xml);
		SettingsManager manager = new SettingsManager(RuntimeEnvironment.getApplication());
		manager.loadSettings();
		SettingsManager.Settings settings = manager.new Settings();
		manager.copySettingsTo(settings);
		return settings;
	}

	static HighscoreStore loadHighscores(String xml) {
		prefs().edit().putString("highscorelist", xml).commit();
		HighscoreStore store = new HighscoreStore(RuntimeEnvironment.getApplication());
		store.load();
		return store;
	}

	static String level(int id, String time) {
		// The level has three identical rank-1 entries named N<id>, so any place a test reads
		// gives N<id>.
		String entry = "<entry><rank>1</rank><time>" + time + "</time><name>N" + id + "</name></entry>";
		return "<level><id>" + id + "</id><solved>1</solved>" + entry + entry + entry + "</level>";
	}

	@Test
	public void settingsBelowVersion3GetTheDefaultRotationAndAreRewritten() {
		SettingsManager.Settings settings = loadSettings("<settings><version>2</version><rotationspeed>5</rotationspeed>"
				+ "<sfxvolume>0</sfxvolume><throttle>1</throttle><steeringtype>4</steeringtype></settings>");
		// Version 2 drops the stored rotation 5 for the default 14 with speed 15. Yet sfxvolume 0
		// (muted), throttle and steeringtype 4 from the same text still apply.
		assertEquals(14, settings.rotationSpeedIndex);
		assertEquals(15, settings.rotationSpeed);
		assertTrue(settings.sfxMuted);
		assertTrue(settings.throttleEnabled);
		assertEquals(4, settings.steeringType);
		assertTrue(prefs().getString("options", "").contains("<version>3</version>"));
	}

	@Test
	public void malformedOrEmptySettingsGiveTheDefaults() {
		// An empty text, an unclosed settings element and a tune outside any settings root all
		// give the defaults, even for the tune 2 in the second text, and the stored text is
		// replaced.
		for (String xml : new String[] { "", "<settings><version>3</version><tune>2</tune>", "<tune>2</tune>" }) {
			SettingsManager.Settings settings = loadSettings(xml);
			assertEquals(0, settings.tuneIndex);
			assertEquals(2, settings.steeringType);
			assertTrue(prefs().getString("options", "").startsWith("<settings>"));
		}
	}

	@Test
	public void outOfRangeSettingsAreIgnored() {
		// Apart from tune, each value is one step past a value other tests accept (19, 11, 0, 1
		// and 4), so these mark the ends of the ranges. Every rejected field keeps its default.
		SettingsManager.Settings settings = loadSettings("<settings><version>3</version><rotationspeed>20</rotationspeed>"
				+ "<sfxvolume>12</sfxvolume><musicvolume>-1</musicvolume><throttle>2</throttle><tune>4</tune>"
				+ "<steeringtype>5</steeringtype></settings>");
		assertEquals(14, settings.rotationSpeedIndex);
		assertEquals(2, settings.sfxVolumeIndex);
		assertEquals(2, settings.musicVolumeIndex);
		assertEquals(SettingsManager.musicVolumes[2], settings.musicLevel, 0.0f);
		assertFalse(settings.throttleEnabled);
		assertEquals(0, settings.tuneIndex);
		assertEquals(2, settings.steeringType);
	}

	@Test
	public void longerTimesRankHigherAndPushTheLastEntryOut() {
		HighscoreStore store = loadHighscores("");
		assertTrue(store.insertEntry(1, "AAA", 2, 0));
		assertEquals(2, store.getEntry(1, 2).rank); // a default entry moved down
		assertTrue(store.insertEntry(1, "BBB", 1, 30));
		assertTrue(store.insertEntry(1, "CCC", 1, 0));
		// getRank gives the place a time would take. 1:40 falls between AAA's 2:00 and BBB's 1:30,
		// so it gets 2. 1:00 only ties CCC, the last, so it gets 0, meaning no place.
		assertEquals(2, store.getRank(1, 1, 40));
		assertEquals(0, store.getRank(1, 1, 0)); // a tie does not beat an entry
		assertTrue(store.insertEntry(1, "DDD", 2, 30));
		String[] names = { "DDD", "AAA", "BBB" };
		for (int rank = 1; rank <= 3; rank++) {
			assertEquals(names[rank - 1], store.getEntry(1, rank).name);
			assertEquals(rank, store.getEntry(1, rank).rank);
		}
		// A time that does not enter the table still marks the level solved.
		assertFalse(store.insertEntry(2, "EEE", 0, 0));
		assertTrue(store.isSolved(2));
	}

	@Test
	public void shortListsBelowVersion2ArePadded() {
		// A version 1 list keeps its levels 1 and 2 and gains default, unsolved entries for later
		// levels up to at least 30. save() then writes version 2.
		HighscoreStore store = loadHighscores("<highscore><version>1</version>" + level(1, "01:00") + level(2, "03:00")
				+ "</highscore>");
		assertEquals("N2", store.getEntry(2, 1).name);
		assertEquals(3, store.getEntry(2, 1).minutes);
		assertEquals("SCH", store.getEntry(30, 3).name);
		assertEquals(3, store.getEntry(30, 3).rank);
		assertFalse(store.isSolved(30));
		store.save();
		assertTrue(prefs().getString("highscorelist", "").startsWith("<highscore>\n<version>2</version>"));

		HighscoreStore version2 = loadHighscores("<highscore><version>2</version>" + level(1, "01:00") + "</highscore>");
		assertThrows(IndexOutOfBoundsException.class, () -> version2.getEntry(2, 1)); // not padded
	}

	@Test
	public void timesAreMinutesAndSecondsUpTo180Seconds() {
		// A one-digit minute keeps the entry and its name but not its time, which reads as 0
		// minutes. 03:01, one second past 180, or a letter among the digits throws out the whole
		// list in favour of the defaults.
		HighscoreStore store = loadHighscores("<highscore><version>2</version>" + level(1, "3:00") + "</highscore>");
		assertEquals("N1", store.getEntry(1, 1).name); // another shape is ignored
		assertEquals(0, store.getEntry(1, 1).minutes);
		for (String bad : new String[] { "03:01", "0a:00" }) {
			store = loadHighscores("<highscore><version>2</version>" + level(1, bad) + "</highscore>");
			assertEquals("SCH", store.getEntry(1, 1).name); // the list is rejected
		}
		// Saved times keep Latin digits where the device's locale writes others.
		Locale locale = Locale.getDefault();
		// The insert and save run under an Arabic default locale. finally restores the old locale
		// even if a call throws, and the reload must then give 2:05, that is 125 seconds.
		try {
			Locale.setDefault(new Locale("ar"));
			store = loadHighscores("");
			store.insertEntry(1, "AAA", 2, 5);
			store.save();
		} finally {
			Locale.setDefault(locale);
		}
		store = loadHighscores(prefs().getString("highscorelist", ""));
		assertEquals("AAA", store.getEntry(1, 1).name);
		assertEquals(125, store.getEntry(1, 1).minutes * 60 + store.getEntry(1, 1).seconds);
	}

	@Test
	public void hitRegionsAreInclusiveAndTheFirstWins() {
		HitRegions regions = new HitRegions();
		regions.addRegion(10, 10, 20, 20);
		regions.addRegion(15, 15, 30, 30);
		// (10, 20) lies on the first region's edge and still hits. (16, 16) is inside both regions
		// and gets 1, the earlier one. Ids count from 1, so 0 means a miss.
		assertEquals(1, regions.hitTest(10, 20));
		assertEquals(1, regions.hitTest(16, 16));
		assertEquals(2, regions.hitTest(30, 30));
		assertEquals(0, regions.hitTest(31, 30));
	}

	@Test
	public void screensMapTouchesThroughTheLetterbox() {
		start();
		// 1280x720 is letterboxed to 1200x720: offset 40, scale 1/1.5.
		game.renderer.onSurfaceChanged(game.gl, 1280, 720);
		GameRenderer.InputState input = game.renderer.new InputState();
		input.touched = true;
		// Scene point (750, 60) in screen pixels: x times 1.5 plus the 40-pixel bar, and y times
		// 1.5 and flipped, because screen y runs down from the top while scene y runs up.
		input.touchX = 40 + 750 * 1.5f;
		input.touchY = 720 - 60 * 1.5f;
		NoticeScene notice = GameStart.field(game.renderer, "exitScreen");
		ResultScreen result = GameStart.field(game.renderer, "resultScreen");
		assertEquals(100, notice.onTouch(input));
		assertEquals(100, result.onTouch(input));
		input.touchX = 30; // in the bar
		assertEquals(0, notice.onTouch(input));
		assertEquals(0, result.onTouch(input));
		// The steering buttons in screen pixels, y from the top: (20, 30) becomes (70, 675).
		GameRenderer.Layout layout = game.renderer.new Layout();
		game.renderer.copyScaledLayout(layout);
		assertEquals(70, layout.corner1[0], 0.01f);
		assertEquals(675, layout.corner1[1], 0.01f);
		// 1600x960 has the scene's shape at twice its size: no bars, scale 1/2.
		game.renderer.onSurfaceChanged(game.gl, 1600, 960);
		input.touchX = 750 * 2;
		input.touchY = 960 - 60 * 2;
		assertEquals(100, notice.onTouch(input));
		game.renderer.copyScaledLayout(layout);
		// Without a bar, (20, 30) becomes 20 times 2 = 40 and 960 minus 30 times 2 = 900.
		assertEquals(40, layout.corner1[0], 0.01f);
		assertEquals(900, layout.corner1[1], 0.01f);
	}

	@Test
	public void aTapMustEndWithin15Pixels() {
		start();
		touch(MotionEvent.ACTION_DOWN, 500, 400);
		// The end moves (9, -12), exactly 15 pixels in a straight line, and no tap follows. The
		// later move of (8, -10) opens PLAY.
		touch(MotionEvent.ACTION_UP, 509, 388);
		game.frames(1);
		assertEquals(3, game.state());
		touch(MotionEvent.ACTION_DOWN, 500, 400);
		touch(MotionEvent.ACTION_UP, 508, 390);
		game.frames(1);
		assertEquals(5, game.state());
	}

	@Test
	public void glyphsMapToTheirCellsOfTheSheet() {
		GlyphMap font = new GlyphMap();
		GlyphMap.TexCoords coords = font.new TexCoords();
		assertTrue(font.fillGlyphCoords('A', coords));
		// The corners are coordinates on a 256-pixel sheet. 'A' spans 120 to 144 in x and 88 to
		// 112 in y, a 24-pixel cell, and its width 10 is given separately. Lowercase 'a' has no
		// cell.
		assertEquals(120.0 / 256, coords.corners[0][0], 1e-9);
		assertEquals(88.0 / 256, coords.corners[0][1], 1e-9);
		assertEquals(144.0 / 256, coords.corners[2][0], 1e-9);
		assertEquals(112.0 / 256, coords.corners[2][1], 1e-9);
		assertEquals(10.0, coords.width, 0.0);
		assertFalse(font.fillGlyphCoords('a', coords));
	}
}
