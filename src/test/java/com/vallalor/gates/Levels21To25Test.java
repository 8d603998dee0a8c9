package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.vallalor.gates.scene.Scene22;
import com.vallalor.gates.scene.Scene23;
import com.vallalor.gates.scene.Scene24;
import com.vallalor.gates.scene.Scene25;
import com.vallalor.gates.scene.Scene26;

import java.util.Collections;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels21To25Test {

	private static final String CLICK = "mfx/clickmetallico2.ogg", OPENING = "mfx/aperturaporta.ogg",
			SNAP = "mfx/aggancio.ogg", WHEEL = "mfx/ruota.ogg", CHIME = "mfx/campanelle.ogg";

	/** Goes through the open door (door2 is portanera2.png) and checks that the next level shows. */
	private static void walkThrough(Player player, Class<?> next, int saved) {
		player.waitFor(2.2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(next));
		assertEquals(saved, player.savedLevel());
	}

	private static int heard(Player player, String sound) {
		return Collections.frequency(player.sounds(), sound);
	}

	/** Shakes the device, lets the fire start, then drags the dragon's pieces in the given order. */
	private static void placePieces(Player player, int... order) {
		final int[] placeX = { 92, 218, 158, 99, 31, 26, 34, 187 }, placeY = { 440, 534, 303, 348, 254, 102, 0, 0 };
		player.shake();
		player.waitFor(4.2);
		for (int i : order) {
			final Sprite piece = player.find("p" + i + ".png");
			// The finger holds the piece by its centre.
			player.drag(piece.getX() + 10, piece.getY() + 10, placeX[i] + piece.getWidth() / 2,
					placeY[i] + piece.getHeight() / 2);
		}
	}

	private static void hitDragonThrice(Player player) {
		for (int hit = 0; hit < 3; hit++) {
			player.tapOn(player.find("drago.png"));
		}
	}

	@Test
	public void level21ShakePiecesAndThreeSwordHitsOpenTheDoor() {
		final Player player = Player.open(21);
		placePieces(player, 0, 1, 2, 3, 4, 5, 6, 7);
		player.waitFor(6);
		player.tapOn(player.find("spada.png"));
		hitDragonThrice(player);
		player.tapOn(player.find("door.png"));
		walkThrough(player, Scene22.class, 21);
	}

	@Test
	public void level22RightScrollsOpenTheDoor() {
		final Player player = Player.open(22);
		// Scrolls 0, 1, 4 (top row) and 5, 7, 9 (bottom row), where no lower scroll overlaps them.
		final float[][] taps = { { 60, 284 }, { 170, 284 }, { 450, 284 }, { 60, 414 }, { 260, 414 }, { 450, 414 } };
		for (float[] tap : taps) {
			player.tap(tap[0], tap[1]);
		}
		assertEquals(1, heard(player, CHIME));
		player.tapOn(player.find("library.png"));
		player.waitFor(2.2);
		// The open door now lies left of the doorway.
		player.tap(50, 316);
		assertEquals(1, heard(player, OPENING));
		walkThrough(player, Scene23.class, 22);
	}

	@Test
	public void level23BallsSlidIntoPlaceOpenTheDoor() {
		final Player player = Player.open(23);
		// Places 0..4 and the centre 5; each tap slides a ball to the empty neighbouring place.
		final float[][] place = { { 252, 184 }, { 122, 287 }, { 172, 452 }, { 347, 452 }, { 392, 287 }, { 252, 322 } };
		for (int p : new int[] { 0, 1, 2, 5, 3, 4, 0, 1, 5, 3, 4, 0, 5 }) {
			player.tap(place[p][0], place[p][1]);
			player.waitFor(0.6);
		}
		player.tapOn(player.find("door1.png"));
		// A second tap on the sliding door does not open it again.
		player.tap(100, 316);
		assertEquals(1, heard(player, OPENING));
		walkThrough(player, Scene24.class, 23);
	}

	/** Holds the device so (pitch, roll) reads the given orientation, then releases the skull. */
	private static void release(Player player, int skull, float pitch, float roll) {
		player.sense(Sensor.TYPE_ORIENTATION, 0, pitch, roll);
		player.tapOn(player.findAll("skull.png").get(skull));
	}

	private static void releaseAllSkulls(Player player) {
		release(player, 0, -90, 0);
		release(player, 1, 0, -90);
		release(player, 2, 0, 90);
		release(player, 3, -90, 0);
	}

	@Test
	public void level24SkullsReleasedInMatchingOrientationsOpenTheDoor() {
		final Player player = Player.open(24);
		releaseAllSkulls(player);
		player.tapOn(player.find("door2.png"));
		walkThrough(player, Scene25.class, 24);
	}

	/**
	 * Tilts the device anew at each 20 ms physics step so that the ball heads for (x, y) at up to
	 * speed pixels a second, for the given time or, if asked, until the ball leaves an obstacle.
	 */
	private static void steer(Player player, float x, float y, float speed, double seconds, boolean untilWheel) {
		final Sprite ball = player.find("ball.png");
		final int wheels = heard(player, WHEEL);
		float[] last = Player.centre(ball);
		for (int step = 0; step < seconds * 50 && !(untilWheel && heard(player, WHEEL) > wheels); step++) {
			final float[] at = Player.centre(ball);
			final float dx = x - at[0], dy = y - at[1], distance = Math.max((float) Math.hypot(dx, dy), 0.01f);
			final float wanted = Math.min(speed, 4 * distance) / distance;
			// Gravity in m/s2 (32 px a metre) that reaches the wanted velocity in 0.1 s. Gravity is
			// three times the reading, whose x axis is mirrored.
			final float gx = (dx * wanted - (at[0] - last[0]) * 50) * 10 / 32;
			final float gy = (dy * wanted - (at[1] - last[1]) * 50) * 10 / 32;
			player.sense(Sensor.TYPE_ACCELEROMETER, Math.max(-9.81f, Math.min(9.81f, -gx / 3)),
					Math.max(-9.81f, Math.min(9.81f, gy / 3)), 0);
			player.waitFor(0.02);
			last = at;
		}
	}

	/**
	 * Holds the ball at (x, y) and, until the obstacle turns the wanted way (1 clockwise, -1
	 * anticlockwise), moves it slowly against the obstacle at y towardsY and back.
	 */
	private static void turn(Player player, Sprite obstacle, float x, float y, float towardsY, int way) {
		for (int tries = 0; tries < 8; tries++) {
			final float before = obstacle.getRotation();
			steer(player, x, y, 200, 1, false);
			if (Math.signum(obstacle.getRotation() - before) == way) {
				return;
			}
			steer(player, x, towardsY, 30, 2.5, true);
		}
	}

	@Test
	public void level25TiltingTheBallIntoTheObstaclesOpensTheDoor() {
		final Player player = Player.open(25);
		final List<Sprite> obstacles = player.findAll("ostacolo.png");
		// Up to the top wall and along it, to set the top obstacle turning from above.
		steer(player, 40, 18, 200, 1.5, false);
		steer(player, 256, 18, 200, 1.5, false);
		turn(player, obstacles.get(0), 256, 18, 70, 1);
		// Back along the top wall and down the left one, past the left obstacle without touching it.
		steer(player, 18, 18, 200, 2, false);
		steer(player, 18, 600, 200, 3.5, false);
		// Along the bottom wall, to set the two bottom obstacles turning from below.
		steer(player, 165, 600, 200, 1.5, false);
		turn(player, obstacles.get(2), 165, 600, 520, -1);
		steer(player, 371, 600, 200, 1.5, false);
		turn(player, obstacles.get(3), 371, 600, 520, 1);
		player.tapOn(player.find("door1.png"));
		walkThrough(player, Scene26.class, 25);
	}

	// Harmless mistakes

	@Test
	public void pieceOutOfOrderDoesNotSnap() {
		final Player player = Player.open(21);
		placePieces(player, 1, 0);
		assertEquals(1, heard(player, SNAP));
	}

	@Test
	public void dragonHitWithoutTheSwordDoesNothing() {
		final Player player = Player.open(21);
		placePieces(player, 0, 1, 2, 3, 4, 5, 6, 7);
		player.waitFor(6);
		hitDragonThrice(player);
		player.tapOn(player.find("door.png"));
		assertEquals(0, heard(player, OPENING));

		player.tapOn(player.find("spada.png"));
		hitDragonThrice(player);
		player.tapOn(player.find("door.png"));
		assertEquals(1, heard(player, OPENING));
	}

	@Test
	public void wrongOrientationRestartsTheSkulls() {
		final Player player = Player.open(24);
		release(player, 0, -90, 0);
		release(player, 1, -90, 0);
		// Back at the first skull: the second one, even held right, does not count.
		release(player, 1, 0, -90);
		assertEquals(1, heard(player, CLICK));
		releaseAllSkulls(player);
		assertEquals(5, heard(player, CLICK));
	}

	// The door opens once

	@Test
	public void openedDoorIsTouchableOnlyOnce() {
		final Player player = Player.open(24);
		releaseAllSkulls(player);
		final Sprite door = player.find("door2.png");
		player.tapOn(door);
		player.waitFor(2.2);
		// The open door now lies left of the doorway.
		player.tap(50, 316);
		assertEquals(1, heard(player, OPENING));
		assertTrue(door.getX() < 0);
	}
}
