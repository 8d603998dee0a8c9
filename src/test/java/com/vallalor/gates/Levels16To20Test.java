/*
 * Robolectric tests that play levels 16 to 20 through a Player, which taps, holds, sets the
 * heading and advances time, and then check the sounds heard, the scene showing and the saved
 * level. Each solving test ends by going through the doorway and asserting that the next scene
 * class shows, while the saved level stays at the level just left. The other tests make a mistake,
 * such as a wrong arrow, plate or digit, or a short hold, and check that progress starts again or
 * nothing happens.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene17;
import com.vallalor.gates.scene.Scene18;
import com.vallalor.gates.scene.Scene19;
import com.vallalor.gates.scene.Scene20;
import com.vallalor.gates.scene.Scene21;

import java.util.Collections;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels16To20Test {

	// Scene16's arrow centres: NE, SE, N, S.
	private static final float[][] ARROWS = { { 84, 478 }, { 84, 278 }, { 429, 278 }, { 429, 478 } };
	// Scene18's code: images 3, 5, 9, 7, 1.
	private static final String[] CODE = { "3.png", "5.png", "9.png", "7.png", "1.png" };
	// Scene20's shield centres.
	private static final float[][] SHIELDS = { { 32, 482 }, { 32, 62 }, { 442, 62 }, { 442, 482 } };

	/**
	 * Counts every play, not just the first: heard(p, "bomba") counts each "mfx/bomba.ogg" in the
	 * player's sound list.
	 */
	private static int heard(Player player, String sound) {
		return Collections.frequency(player.sounds(), "mfx/" + sound + ".ogg");
	}

	/**
	 * Both ends are included, so (1, 9) taps "scene17/1.png" to "scene17/9.png", (9, 9) taps only
	 * plate 9, and from greater than to taps nothing.
	 */
	private static void pressPlates(Player player, int from, int to) {
		for (int plate = from; plate <= to; plate++) {
			player.tapOn(player.find("scene17/" + plate + ".png"));
		}
	}

	private static void solveShields(Player player) {
		// The knife, taken and then selected in the bag, cuts the ivy; only then do the shields turn.
		player.tapOn(player.find("coltello.png"));
		player.tapOn(player.find("coltello.png"));
		player.tapOn(player.find("edera.png"));
		// taps[i] is how many times shield i is tapped: once, none, three times, then twice, six
		// taps in all.
		final int[] taps = { 1, 0, 3, 2 };
		for (int i = 0; i < 4; i++) {
			for (int t = 0; t < taps[i]; t++) {
				player.tap(SHIELDS[i][0], SHIELDS[i][1]);
			}
		}
	}

	@Test
	public void scene16FacingEachArrowsHeadingOpensTheDoor() {
		final Player player = Player.open(16);
		// The heading is set just before each arrow's tap, so each arrow is tapped while the
		// device faces the heading at the same index.
		final int[] headings = { 45, 135, 0, 180 };
		for (int i = 0; i < 4; i++) {
			player.heading(headings[i]);
			player.tap(ARROWS[i][0], ARROWS[i][1]);
		}
		player.tapOn(player.find("scene16/door.png"));
		player.waitFor(3.2);
		// The strip of the open door left on screen takes no second tap.
		player.tap(50, 400);
		assertEquals(1, heard(player, "aperturaporta"));
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene17.class));
		// The saved level is the level just solved, 16, even though Scene17 now shows.
		assertEquals(16, player.savedLevel());
	}

	@Test
	public void scene17PlatesInOrderOpenTheDoor() {
		final Player player = Player.open(17);
		pressPlates(player, 1, 9);
		player.tapOn(player.find("scene17/door.png"));
		player.waitFor(2.2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene18.class));
		assertEquals(17, player.savedLevel());
	}

	@Test
	public void scene18CodeSetsOffTheBombThatOpensTheDoorway() {
		final Player player = Player.open(18);
		for (String digit : CODE) {
			player.tapOn(player.find("scene18/" + digit));
		}
		player.waitFor(3.5);
		assertEquals(1, heard(player, "bomba"));
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene19.class));
		assertEquals(18, player.savedLevel());
	}

	@Test
	public void scene19ThreeBluePetalsOpenTheDoor() {
		final Player player = Player.open(19);
		// Petals 0, 2 and 7, 120 px out from the pivot (240,318) at 0, 80 and 280 degrees.
		player.tap(240, 198);
		player.tap(358, 297);
		player.tap(122, 297);
		player.tap(240, 400);
		player.waitFor(0.5);
		// Door1 is still sliding over this point: opened once, it lets the tap reach the doorway.
		player.tap(240, 400);
		player.waitFor(1.2);
		assertEquals(1, heard(player, "aperturaporta"));
		assertTrue(player.showing(Scene20.class));
		assertEquals(19, player.savedLevel());
	}

	@Test
	public void scene20ShieldsThenHoldingTheSwordOpenTheGates() {
		final Player player = Player.open(20);
		player.tap(SHIELDS[0][0], SHIELDS[0][1]);
		// A shield tapped before the ivy is cut plays no metallic click.
		assertEquals(0, heard(player, "clickmetallico"));
		solveShields(player);
		player.waitFor(4.5);
		// The sword is held 3.2 s here. The test where the gates stay shut lets go after 1.5 s.
		player.hold(264, 338, 3.2);
		player.tap(120, 300);
		player.waitFor(2.2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene21.class));
		assertEquals(20, player.savedLevel());
	}

	@Test
	public void scene16TappingAnArrowFacingTheWrongWayPutsAllArrowsOut() {
		final Player player = Player.open(16);
		player.heading(45);
		player.tap(ARROWS[0][0], ARROWS[0][1]);
		player.tap(ARROWS[1][0], ARROWS[1][1]);
		for (Sprite arrow : player.findAll("scene16/n.png")) {
			assertEquals(0, ((AnimatedSprite) arrow).getCurrentTileIndex());
		}
		// The first arrow matched heading 45, but the second, also tapped at 45, did not. Every
		// arrow is back at tile 0, and the arrow sound was heard only once.
		assertEquals(1, heard(player, "freccia"));
	}

	@Test
	public void scene17WrongPlateStartsTheOrderAgain() {
		final Player player = Player.open(17);
		pressPlates(player, 1, 2);
		// Plate 9 pressed third breaks the order, so plates 3 to 9 then bring no chime, and only a
		// fresh run from 1 to 9 does.
		player.tapOn(player.find("scene17/9.png"));
		pressPlates(player, 3, 9);
		assertEquals(0, heard(player, "campanelle"));
		pressPlates(player, 1, 9);
		assertEquals(1, heard(player, "campanelle"));
	}

	@Test
	public void scene18WrongDigitStartsTheCodeAgain() {
		final Player player = Player.open(18);
		player.tapOn(player.find("scene18/3.png"));
		player.tapOn(player.find("scene18/5.png"));
		// The loop then adds 9, 7 and 1, so the digits entered are 3, 5, 1, 9, 7, 1, which never
		// hold 3, 5, 9, 7, 1 in a row, and no ticking is heard.
		player.tapOn(player.find("scene18/1.png"));
		for (int i = 2; i < CODE.length; i++) {
			player.tapOn(player.find("scene18/" + CODE[i]));
		}
		player.waitFor(4);
		assertEquals(0, heard(player, "tickbomba"));
		assertTrue(player.showing(Scene18.class));
	}

	@Test
	public void scene20LettingGoOfTheSwordEarlyKeepsTheGatesShut() {
		final Player player = Player.open(20);
		solveShields(player);
		player.waitFor(4.5);
		// Let go after 1.5 s, and the door tap that follows plays no opening sound.
		player.hold(264, 338, 1.5);
		player.waitFor(2);
		player.tap(120, 300);
		assertEquals(0, heard(player, "aperturaporta"));
		player.hold(264, 338, 3.2);
		player.tap(120, 300);
		assertEquals(1, heard(player, "aperturaporta"));
	}

	@Test
	public void restartingALevelStopsItsCountdown() {
		Player player = Player.open(17);
		player.tapOn(player.find("reload.png"));
		player.waitFor(2);
		// The reference plate still steps once a second, not once more for the old countdown.
		final AnimatedSprite riferimento = (AnimatedSprite) player.find("riferimento.png");
		int steps = 0;
		// 150 polls of 0.02 s cover 3 s. steps counts each change of tile, and at most 3 fit one
		// step a second.
		for (int i = 0, tile = riferimento.getCurrentTileIndex(); i < 150; i++) {
			player.waitFor(0.02);
			if (riferimento.getCurrentTileIndex() != tile) {
				tile = riferimento.getCurrentTileIndex();
				steps++;
			}
		}
		assertTrue(steps <= 3);

		// The same check on Scene18: the code is entered, which starts the bomb's countdown, then
		// the level is restarted and no explosion follows after 5 s.
		player = Player.open(18);
		for (String digit : CODE) {
			player.tapOn(player.find("scene18/" + digit));
		}
		player.tapOn(player.find("reload.png"));
		player.waitFor(5);
		assertEquals(0, heard(player, "bomba"));
	}

	@Test
	public void bagKeyIsNotAPlateNorADigit() {
		Player player = Player.open(17);
		pressPlates(player, 1, 8);
		// A key tap between plates 8 and 9 leaves the order intact, so plate 9 still brings the
		// chime.
		player.tapOn(player.find("key.png"));
		pressPlates(player, 9, 9);
		assertEquals(1, heard(player, "campanelle"));

		player = Player.open(18);
		// Enters 3, 5, 9 and 7; the key tap in between is not taken as a digit, and the final 1
		// completes the code.
		for (int i = 0; i < 4; i++) {
			player.tapOn(player.find("scene18/" + CODE[i]));
		}
		player.tapOn(player.find("key.png"));
		player.waitFor(1.5);
		assertEquals(0, heard(player, "tickbomba"));
		player.tapOn(player.find("scene18/1.png"));
		player.waitFor(1.5);
		assertTrue(heard(player, "tickbomba") > 0);
	}
}
