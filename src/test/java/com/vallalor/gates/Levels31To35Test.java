/*
 * Tests for levels 31 to 35, each with a helper that solves its level through Player taps and
 * drags: counted button presses, a fixed list of tile slides, wheel turns timed to the button's
 * colour, tiles dragged to grid cells, and a shake with wheel taps. The solving tests then go
 * through the door and doorway and assert the next scene and the saved level. The remaining tests
 * cover a wrong code, a restart during the countdown, the mask after the explosion, and the
 * doorway loading the next level only once.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene32;
import com.vallalor.gates.scene.Scene33;
import com.vallalor.gates.scene.Scene34;
import com.vallalor.gates.scene.Scene35;
import com.vallalor.gates.scene.Scene36;

import java.util.Collections;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels31To35Test {

	/** Presses each of Scene31's four buttons as often as its digit says. */
	private static void enterCode31(Player player, int... digits) {
		// Button i + 1 is tapped digits[i] times: (6, 4, 9, 3) makes 22 taps, and a zero taps that
		// button not at all.
		for (int i = 0; i < digits.length; i++) {
			for (int k = 0; k < digits[i]; k++) {
				player.tapOn(player.find((i + 1) + "a.png"));
			}
		}
	}

	/** The shortest way through Scene32's fixed start: the tiles to slide, in order. */
	private static final int[] SLIDES_32 = { 13, 4, 14, 5, 10, 8, 5, 10, 6, 2, 3, 7, 9, 14, 10, 1, 4, 13, 14, 9,
			11, 6, 1, 4, 13, 10, 9, 11, 7, 3, 2, 1, 4, 5, 8, 4, 5, 9, 10, 14 };

	private static void solve32(Player player) {
		// Each number in the list picks the interno.png sprites whose current tile index equals
		// it. The 0.5 s wait lets the slide finish before the next one.
		for (int tile : SLIDES_32) {
			for (Sprite sprite : player.findAll("interno.png")) {
				if (((AnimatedSprite) sprite).getCurrentTileIndex() == tile) {
					player.tapOn(sprite);
				}
			}
			player.waitFor(0.5);
		}
	}

	/** Scene33's button shades, by the wheel each one turns: green, yellow, blue, pink. */
	private static final float[][] SHADES_33 = { { 0, 1, 0 }, { 1, 1, 0 }, { 0, 0, 1 }, { 1, 0, 1 } };

	/**
	 * For each wheel, the taps needed to reach home are (15 - round(rotation / 24) % 15) % 15: a
	 * rotation of 48 gives 2 steps and 13 taps, and 0 gives none. The button is tapped for wheel i
	 * only while its colour equals that wheel's shade; otherwise time moves on 20 ms.
	 */
	private static void solve33(Player player) {
		final Sprite button = player.find("button.png");
		final int[] taps = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each wheel shows its step as a turn of 24 degrees; fifteen steps make a full turn.
			taps[i] = (15 - Math.round(player.find((i + 1) + ".png").getRotation() / 24) % 15) % 15;
		}
		// If every wheel is already home, fifteen taps take the first wheel one full turn back to
		// where it started, so at least one tap is made.
		if (taps[0] + taps[1] + taps[2] + taps[3] == 0) {
			taps[0] = 15;
		}
		for (int i = 0; i < 4; i++) {
			while (taps[i] > 0) {
				// The colour channels are compared exactly with 0 and 1.
				if (button.getRed() == SHADES_33[i][0] && button.getGreen() == SHADES_33[i][1]
						&& button.getBlue() == SHADES_33[i][2]) {
					player.tapOn(button);
					taps[i]--;
				} else {
					player.waitFor(0.02);
				}
			}
		}
	}

	/** Scene34's tiles by id (type id / 4) and the cell each goes to: one type on each diagonal. */
	private static final int[] CELLS_34 = { 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 1, 6, 11, 12 };

	private static void solve34(Player player) {
		// id / 4 + 1 picks the image from "1d.png" to "4d.png", and id % 4 picks one of its four
		// tiles. The cell sets the drop point: column cell % 4 and row cell / 4, at (90 + 100 ×
		// column, 135 + 100 × row). For example, id 5 goes to cell 9, at (190, 335).
		for (int id = 0; id < 16; id++) {
			final float[] from = Player.centre(player.findAll((id / 4 + 1) + "d.png").get(id % 4));
			player.drag(from[0], from[1], 90 + 100 * (CELLS_34[id] % 4), 135 + 100 * (CELLS_34[id] / 4));
		}
		player.waitFor(5.5);
	}

	private static void solve35(Player player) {
		player.shake();
		// The three ruota.png sprites, in the order findAll returns them, are tapped 8, 9 and 3
		// times.
		final int[] taps = { 8, 9, 3 };
		for (int i = 0; i < 3; i++) {
			for (int k = 0; k < taps[i]; k++) {
				player.tapOn(player.findAll("ruota.png").get(i));
			}
		}
		player.waitFor(4.5);
	}

	/** Taps the door, waits for it to slide away and walks through the doorway. */
	private static void leave(Player player, String doorway) {
		player.tapOn(player.find("door1.png"));
		player.waitFor(2.2);
		player.tapOn(player.find(doorway));
		player.waitFor(1.2);
	}

	@Test
	public void level31TheCountedSpinsSetOffTheBombAndOpenTheDoorway() {
		final Player player = Player.open(31);
		// Restarting during the countdown gives a fresh level: no explosion, no doorway.
		enterCode31(player, 6, 4, 9, 3);
		player.tapOn(player.find("reload.png"));
		player.waitFor(5);
		// After the restart the mask is hidden, and tapping the doorway leaves Scene32 unshown.
		assertFalse(player.find("mask.png").isVisible());
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertFalse(player.showing(Scene32.class));

		enterCode31(player, 6, 4, 9, 3);
		player.waitFor(2.5);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene32.class));
		assertEquals(31, player.savedLevel());
	}

	@Test
	public void level32SolvedPuzzleOpensTheDoor() {
		final Player player = Player.open(32);
		solve32(player);
		leave(player, "portanera2.png");
		assertTrue(player.showing(Scene33.class));
		assertEquals(32, player.savedLevel());
	}

	@Test
	public void level33WheelsTurnedHomeShowTheArrow() {
		final Player player = Player.open(33);
		solve33(player);
		player.tapOn(player.find("freccia.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene34.class));
		assertEquals(33, player.savedLevel());
	}

	@Test
	public void level34OneKindOnEachDiagonalOpensTheDoor() {
		final Player player = Player.open(34);
		solve34(player);
		leave(player, "portanera2.png");
		assertTrue(player.showing(Scene35.class));
		assertEquals(34, player.savedLevel());
	}

	@Test
	public void level35ShakeAndWheelsOpenTheDoor() {
		final Player player = Player.open(35);
		solve35(player);
		leave(player, "freccia.png");
		assertTrue(player.showing(Scene36.class));
		assertEquals(35, player.savedLevel());
	}

	@Test
	public void level31WrongCodeDoesNothingUntilPutRight() {
		final Player player = Player.open(31);
		// The fourth button is pressed twice instead of three times.
		enterCode31(player, 6, 4, 9, 2);
		player.waitFor(2.5);
		assertFalse(player.sounds().contains("mfx/bomba.ogg"));
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertFalse(player.showing(Scene32.class));

		// One more press on the fourth button brings its count from 2 to 3, and the bomb is then
		// heard, so the earlier presses still count.
		enterCode31(player, 0, 0, 0, 1);
		player.waitFor(2.5);
		assertTrue(player.sounds().contains("mfx/bomba.ogg"));
	}

	@Test
	public void level31MaskShowsAfterTheExplosion() {
		final Player player = Player.open(31);
		assertFalse(player.find("mask.png").isVisible());
		enterCode31(player, 6, 4, 9, 3);
		player.waitFor(3);
		assertTrue(player.find("mask.png").isVisible());
		// The mask is fully opaque, with alpha 1.
		assertEquals(1, player.find("mask.png").getAlpha(), 0.01);
	}

	@Test
	public void openedDoorTakesNoTapsSoTheDoorwayLoadsTheNextLevelOnce() {
		// Levels 32, 34 and 35 are each solved in a fresh Player; level 35's doorway is the arrow
		// image.
		for (int level : new int[] { 32, 34, 35 }) {
			final Player player = Player.open(level);
			if (level == 32) {
				solve32(player);
			} else if (level == 34) {
				solve34(player);
			} else {
				solve35(player);
			}
			final Sprite doorway = player.find(level == 35 ? "freccia.png" : "portanera2.png");
			// The doorway is tapped while the door still slides over it, then once more.
			player.tapOn(player.find("door1.png"));
			player.tapOn(doorway);
			player.waitFor(2.5);
			player.tapOn(doorway);
			player.waitFor(1.2);
			// The footstep sound is heard once per level, though the doorway was tapped twice.
			assertEquals("level " + level, 1, Collections.frequency(player.sounds(), "mfx/passi.ogg"));
		}
	}
}
