package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.os.SystemClock;

import com.vallalor.gates.scene.Scene26;
import com.vallalor.gates.scene.Scene27;
import com.vallalor.gates.scene.Scene28;
import com.vallalor.gates.scene.Scene29;
import com.vallalor.gates.scene.Scene30;
import com.vallalor.gates.scene.Scene31;

import java.util.Collections;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels26To30Test {

	private static final String[] OBJECTS28 = { "stella.png", "teschio.png", "osso.png", "spada.png", "scudo2.png" };

	private static int played(Player player, String sound) {
		return Collections.frequency(player.sounds(), "mfx/" + sound + ".ogg");
	}

	/** Holds the device so that gravity on the screen is (gx, gy) m/s2, x right and y down. */
	private static void gravity(Player player, float gx, float gy, double seconds) {
		final long start = SystemClock.uptimeMillis();
		player.tilt(-gx, gy, 0);
		player.waitFor(seconds - (SystemClock.uptimeMillis() - start) / 1000.0);
	}

	/** Turns every tile of Scene27 upright, each tapped as many quarter turns as it lacks. */
	private static void turnTilesUpright(Player player) {
		for (Sprite tile : player.findAll("puzzle.jpg")) {
			for (int turns = (4 - Math.round(tile.getRotation() / 90) % 4) % 4; turns > 0; turns--) {
				player.tapOn(tile);
			}
		}
	}

	/** The level's bodies have fallen since it showed; holding the device upside down as long stops them. */
	private static void stopFalling(Player player, String body) {
		final Sprite sprite = player.find(body);
		player.sense(Sensor.TYPE_ACCELEROMETER, 0, -9.81f, 0);
		for (float y = -1; sprite.getY() > y + 0.01f;) {
			y = sprite.getY();
			player.waitFor(0.02);
		}
	}

	/** Drops each of Scene28's objects into its hole by tilting. */
	private static void solveLevel28(Player player) {
		stopFalling(player, "stella.png");
		// Up-left until the star drops into the moon, then back to rest.
		gravity(player, -6.3f, -6.9f, 0.6);
		gravity(player, 6.3f, 6.9f, 0.6);
		// Down 289 px and stop: only the shield is level with the armour.
		gravity(player, 0, 9.81f, 0.96);
		gravity(player, 0, -9.81f, 0.96);
		// Left 85 px and stop: the shield meets the armour; the sword stops above it, the bone beside it.
		gravity(player, -9.81f, 0, 0.52);
		gravity(player, 9.81f, 0, 0.52);
		gravity(player, 0, 9.81f, 3.5);
		// The skull and the bone slide along the floor into the skull rock.
		gravity(player, 9.81f, 0, 2.5);
	}

	private static void turnDoor(Player player, int steps) {
		for (int i = 0; i < steps; i++) {
			player.tap(326, 354);
		}
	}

	/** Taps the door at x, y, then the doorway behind it, and checks that the next level shows. */
	private static void walkThrough(Player player, float x, float y, Class<?> next, int saved) {
		player.tap(x, y);
		player.waitFor(2.1);
		player.tap(x, y);
		player.waitFor(1.2);
		assertTrue(player.showing(next));
		assertEquals(saved, player.savedLevel());
	}

	@Test
	public void level26() {
		final Player player = Player.open(26);
		// F, F, L, L, F, F: the word in the first slot arcs over, the one in the last slot under.
		for (float x : new float[] { 68, 68, 430, 430, 68, 68 }) {
			player.tap(x, 100);
			player.waitFor(1.6);
		}
		walkThrough(player, 235, 300, Scene27.class, 26);
	}

	@Test
	public void level27() {
		final Player player = Player.open(27);
		turnTilesUpright(player);
		player.tap(200, 330);
		player.waitFor(2.1);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene28.class));
		assertEquals(27, player.savedLevel());
	}

	@Test
	public void level28() {
		final Player player = Player.open(28);
		solveLevel28(player);
		assertEquals(1, played(player, "campanelle"));
		walkThrough(player, 235, 300, Scene29.class, 28);
	}

	@Test
	public void level29() {
		final Player player = Player.open(29);
		stopFalling(player, "terra.png");
		// Down-left, up-left and left stack the planets against the left wall, the earth under the
		// left cradle; down topples the stack, the sun and Jupiter slide off to the right along the
		// floor, and turned over then each planet rises against its own cradle.
		gravity(player, -6.94f, 6.94f, 6);
		gravity(player, -6.94f, -6.94f, 6);
		gravity(player, -9.81f, 0, 6);
		gravity(player, 0, 9.81f, 6);
		gravity(player, 0, -9.81f, 4);
		assertEquals(1, played(player, "campanelle"));
		walkThrough(player, 235, 200, Scene30.class, 29);
	}

	@Test
	public void level30() {
		final Player player = Player.open(30);
		// Each key is dragged to its lock with the door turned to its angle: 45, 135, 225, 315.
		player.tap(326, 354);
		player.drag(119, 565, 438, 118);
		turnDoor(player, 2);
		player.drag(182, 605, 442, 452);
		turnDoor(player, 2);
		// Key 3 is taken where key 1 does not cover it.
		player.drag(490, 500, 41, 452);
		turnDoor(player, 2);
		player.drag(397, 588, 50, 118);
		assertEquals(4, played(player, "clickmetallico"));
		player.tap(326, 354);
		player.waitFor(2.1);
		player.tapOn(player.find("freccia.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene31.class));
		assertEquals(30, player.savedLevel());
	}

	@Test
	public void tapsBeforeTheSolveDoNothing() {
		Player player = Player.open(26);
		final int heard = player.sounds().size();
		final float[] word = Player.centre(player.findAll("g.png").get(2));
		player.tap(word[0], word[1]);
		player.waitFor(1.6);
		player.tap(235, 300);
		player.waitFor(1.2);
		assertEquals(heard, player.sounds().size());
		assertEquals(word[0], Player.centre(player.findAll("g.png").get(2))[0], 0);
		assertTrue(player.showing(Scene26.class));

		player = Player.open(28);
		player.tap(235, 300);
		player.waitFor(1.2);
		assertEquals(0, played(player, "aperturaporta"));
		assertTrue(player.showing(Scene28.class));
	}

	@Test
	public void theStateFollowsWhatShows() {
		Player player = Player.open(26);
		final List<Sprite> words = player.findAll("g.png");
		// The first word, tapped again while it arcs over, moves once: to the fourth slot.
		player.tap(68, 100);
		player.waitFor(0.2);
		player.tap(68, 100);
		player.waitFor(1.6);
		assertEquals(268, words.get(0).getX(), 0.01);
		assertEquals(58, words.get(1).getX(), 0.01);

		// The door turned once, then the level restarted: the new door stands upright again.
		player = Player.open(30);
		player.tap(326, 354);
		player.tapOn(player.find("reload.png"));
		player.waitFor(1.6);
		player.tap(326, 354);
		player.drag(119, 565, 438, 118);
		assertEquals(1, played(player, "clickmetallico"));
	}

	@Test
	public void level30KeyAtTheWrongAngleGoesBack() {
		final Player player = Player.open(30);
		final Sprite key = player.findAll("k0.png").get(0);
		player.drag(119, 565, 438, 118);
		player.waitFor(0.6);
		assertEquals(55, key.getX(), 0.01);
		assertEquals(437, key.getY(), 0.01);
		assertEquals(0, played(player, "clickmetallico"));
	}

	@Test
	public void level28RespawnsTheObjectsAfterAWrongFullSet() {
		final Player player = Player.open(28);
		stopFalling(player, "stella.png");
		// Everything slides down-left into the armour.
		gravity(player, -6.94f, 6.94f, 2);
		gravity(player, 0, 0, 0.3);
		assertEquals(5, played(player, "ingoia"));
		assertEquals(0, played(player, "campanelle"));
		for (String object : OBJECTS28) {
			assertEquals(1, player.findAll(object).size());
		}
	}

	@Test
	public void level27RightDoorHalfOpensOnce() {
		final Player player = Player.open(27);
		turnTilesUpright(player);
		player.tap(340, 330);
		player.waitFor(2.1);
		// Where the left half slid to.
		player.tap(150, 330);
		assertEquals(1, played(player, "aperturaporta"));
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene28.class));
	}

	@Test
	public void level28OpenedDoorLetsTheNextTapThrough() {
		final Player player = Player.open(28);
		solveLevel28(player);
		player.tap(235, 300);
		player.tap(235, 300);
		player.waitFor(1.2);
		assertEquals(1, played(player, "aperturaporta"));
		assertTrue(player.showing(Scene29.class));
	}
}
