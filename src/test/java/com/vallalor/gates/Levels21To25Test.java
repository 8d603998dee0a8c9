package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.vallalor.gates.scene.Scene22;
import com.vallalor.gates.scene.Scene23;
import com.vallalor.gates.scene.Scene24;
import com.vallalor.gates.scene.Scene25;

import java.util.Collections;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels21To25Test {

	private static final String CLICK = "mfx/clickmetallico2.ogg", OPENING = "mfx/aperturaporta.ogg";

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

	@Test
	public void level21ShakePiecesAndThreeSwordHitsOpenTheDoor() {
		final Player player = Player.open(21);
		final int[] placeX = { 92, 218, 158, 99, 31, 26, 34, 187 }, placeY = { 440, 534, 303, 348, 254, 102, 0, 0 };
		player.shake();
		player.waitFor(4.2);
		for (int i = 0; i < 8; i++) {
			final Sprite piece = player.find("p" + i + ".png");
			// The finger holds the piece by its centre.
			player.drag(piece.getX() + 10, piece.getY() + 10, placeX[i] + piece.getWidth() / 2,
					placeY[i] + piece.getHeight() / 2);
		}
		player.waitFor(6);
		player.tapOn(player.find("spada.png"));
		for (int hit = 0; hit < 3; hit++) {
			player.tapOn(player.find("drago.png"));
		}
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
		player.tapOn(player.find("library.png"));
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
		assertEquals(4, heard(player, CLICK));
		player.tapOn(player.find("door2.png"));
		walkThrough(player, Scene25.class, 24);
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
