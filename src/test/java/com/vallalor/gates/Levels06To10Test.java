/*
 * Robolectric tests that win levels 6 to 10 with tilts, shakes, taps in a set order and items
 * taken from the bag. They also check that touching without the selected item does nothing, and
 * that a reload in levels 6 and 9 resets the ball speed, the countdown and the turned bars. In the
 * helpers, enter taps the first door and then the doorway behind it, reload taps (470, 700), and
 * the level 6 and level 9 helpers replay the steps each win needs.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.main.R;
import com.vallalor.gates.scene.Scene10;
import com.vallalor.gates.scene.Scene11;
import com.vallalor.gates.scene.Scene6;
import com.vallalor.gates.scene.Scene7;
import com.vallalor.gates.scene.Scene8;
import com.vallalor.gates.scene.Scene9;

import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Levels06To10Test {

	/**
	 * Passed as the third tilt value in every call, while the first two values tip the device.
	 */
	private static final float G = 9.81f;

	/** Walks through the open door: door1, then door2 behind it. */
	private static void enter(Player player, String door1) {
		player.tapOn(player.find(door1));
		player.waitFor(2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
	}

	private static void reload(Player player) {
		player.tap(470, 700);
		player.waitFor(1.6);
	}

	/** Tips the device right side down, then top down, so the balls roll until they meet. */
	private static void rollBallsTogether(Player player) {
		player.tilt(-4, 0, G);
		player.waitFor(0.45);
		player.tilt(0, -4, G);
		player.waitFor(1.3);
		player.tilt(0, 0, G);
	}

	/** Level 9 up to the turned bars: shake, the devil, the cauldron, the key on the bars. */
	private static void turnTheBars(Player player) {
		player.shake();
		player.waitFor(2.1);
		player.tapOn(player.find("devil.png"));
		player.tapOn(player.find("devil.png"));
		player.tapOn(player.find("calderone.png"));
		player.waitFor(1);
		// The key lies under the cauldron until it is raised; the bag's own key also matches.
		player.tapOn(player.find("scene9/key.png"));
		player.tapOn(player.find("scene9/key.png"));
		player.tapOn(player.find("ferrograta.png"));
	}

	@Test
	public void level6BallsHeldTogetherTenSecondsOpenTheDoor() {
		final Player player = Player.open(6);
		rollBallsTogether(player);
		// 10.2 s is just over the ten seconds the balls must stay together.
		player.waitFor(10.2);
		enter(player, "2palleDoor.png");
		assertTrue(player.showing(Scene7.class));
		assertEquals(6, player.savedLevel());
	}

	@Test
	public void level7ShakeAndHintedStarColoursOpenTheDoor() {
		final Player player = Player.open(7);
		player.shake();
		final List<Sprite> stars = player.findAll("stella.png");
		// Tap counts for each star in findAll order: star 0 is left alone, star 1 is tapped once,
		// star 3 three times, and so on.
		final int[] taps = { 0, 1, 2, 3, 1, 3, 0, 2, 1 };
		for (int star = 0; star < stars.size(); star++) {
			for (int tap = 0; tap < taps[star]; tap++) {
				player.tapOn(stars.get(star));
			}
		}
		enter(player, "door.png");
		assertTrue(player.showing(Scene8.class));
		assertEquals(7, player.savedLevel());
	}

	@Test
	public void level8HammerSquashesTheBugsAndOpensTheDoor() {
		final Player player = Player.open(8);
		// The first tap takes the hammer and the second selects it.
		player.tapOn(player.find("martello.png"));
		player.tapOn(player.find("martello.png"));
		// The bugs walk random 15 s laps; near a lap's end each is back at its start, clear of the bag.
		player.waitFor(13.5);
		for (Sprite bug : player.findAll("bug.png")) {
			player.tapOn(bug);
		}
		player.waitFor(2);
		// Neither a squashed bug (the one near the top left) nor the bag's key opens the door again.
		final int heard = player.sounds().size();
		player.tapOn(player.findAll("bug.png").get(4));
		player.tapOn(player.find("key.png"));
		// The key opens the video dialog; declining it keeps the player in this level.
		ShadowDialog.getLatestDialog().findViewById(R.id.noThanksBtn).performClick();
		// Neither the squashed bug nor the key added a sound.
		assertEquals(heard, player.sounds().size());
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene9.class));
		assertEquals(8, player.savedLevel());
	}

	@Test
	public void level9KeyOnTheBarsOpensTheDoor() {
		final Player player = Player.open(9);
		turnTheBars(player);
		enter(player, "portagrata.png");
		assertTrue(player.showing(Scene10.class));
		assertEquals(9, player.savedLevel());
	}

	@Test
	public void level10BrushPaintsThePanelsAndOpensTheDoor() {
		final Player player = Player.open(10);
		player.tapOn(player.find("brush.png"));
		player.tapOn(player.find("brush.png"));
		for (Sprite panel : player.findAll("pannelloleo.png")) {
			player.tapOn(panel);
		}
		enter(player, "pannellidoor.png");
		assertTrue(player.showing(Scene11.class));
		assertEquals(10, player.savedLevel());
	}

	@Test
	public void tapsWithoutTheSelectedItemDoNothing() {
		Player player = Player.open(8);
		// After a single tap the hammer is taken but not selected, so the bug survives.
		player.tapOn(player.find("martello.png"));
		final Sprite bug = player.find("bug.png");
		player.tapOn(bug);
		assertTrue(bug.isVisible());

		player = Player.open(9);
		final AnimatedSprite bars = (AnimatedSprite) player.find("ferrograta.png");
		player.tapOn(bars);
		// Without the key the bars stay on tile 0.
		assertEquals(0, bars.getCurrentTileIndex());

		player = Player.open(10);
		player.tapOn(player.find("brush.png"));
		final Sprite panel = player.find("pannelloleo.png");
		player.tapOn(panel);
		// The brush is taken but not selected, so the panel stays at alpha 0.
		assertEquals(0, panel.getAlpha(), 0);
	}

	@Test
	public void level6BallsKeepTheirSpeedAfterAReload() {
		final Player player = Player.open(6);
		// Tilt, then level again with no wait between. The distance ball1 moves comes from that
		// tilt alone, and it must match to the last pixel after a reload.
		player.tilt(-4, 0, G);
		player.tilt(0, 0, G);
		final float before = player.find("ball1.png").getX();

		reload(player);
		player.tilt(-4, 0, G);
		player.tilt(0, 0, G);
		assertEquals(before, player.find("ball1.png").getX(), 0);
	}

	@Test
	public void level6CountdownStopsOnReload() {
		final Player player = Player.open(6);
		rollBallsTogether(player);
		// 5 s together, then a reload and 6 s more: 11 s would pass the ten-second countdown if it
		// had kept running.
		player.waitFor(5);
		reload(player);
		player.waitFor(6);
		// The ball is still shown, and tapping the door plays no opening sound.
		assertTrue(player.find("ball1.png").isVisible());
		player.tapOn(player.find("2palleDoor.png"));
		assertFalse(player.sounds().contains("mfx/aperturaporta.ogg"));
	}

	@Test
	public void level9DoorStaysShutAfterAReloadUntilTheBarsAreTurnedAgain() {
		final Player player = Player.open(9);
		turnTheBars(player);
		reload(player);
		// The fresh door ignores taps until the bars are turned again.
		player.tapOn(player.find("portagrata.png"));
		assertFalse(player.sounds().contains("mfx/aperturaporta.ogg"));

		turnTheBars(player);
		enter(player, "portagrata.png");
		assertTrue(player.showing(Scene10.class));
	}
}
