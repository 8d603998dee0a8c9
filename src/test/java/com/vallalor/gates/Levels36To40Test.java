package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene37;
import com.vallalor.gates.scene.Scene38;
import com.vallalor.gates.scene.Scene39;
import com.vallalor.gates.scene.Scene40;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels36To40Test {

	/**
	 * Scene36: drags keys 2, 0, 6, 4, 3, 7 and last the key pressed at lastX onto the centres of
	 * their cells. Each key is pressed where it shows past its left neighbour, just above the bag.
	 */
	private static void placeKeys(Player player, int lastX) {
		final int[][] drops = { { 198, 270, 201 }, { 74, 370, 201 }, { 398, 270, 294 }, { 308, 270, 387 },
				{ 253, 370, 387 }, { 438, 270, 480 }, { lastX, 370, 480 } };
		for (int[] drop : drops) {
			player.drag(drop[0], 615, drop[1], drop[2]);
		}
	}

	@Test
	public void scene36KeysInTheirRowsOpenTheDoor() {
		final Player player = Player.open(36);
		placeKeys(player, 353);
		assertEquals(1, player.registrations(player.find("doors.jpg")));
		assertEquals(1, player.registrations(player.find("doord.jpg")));
		player.tapOn(player.find("doors.jpg"));
		player.waitFor(2.1);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene37.class));
		assertEquals(36, player.savedLevel());
	}

	@Test
	public void scene37BeamsOnTheirMarksTogetherOpenTheDoor() {
		final Player player = Player.open(37);
		// Beam 0 turns once in 15 s from the load, 0.6 s before this point; beam 2 takes 10 s a turn
		// from its tap, beam 1 5 s from the shake: all three point at their marks at about 15 s.
		player.waitFor(9.3);
		player.tap(361, 569);
		player.waitFor(2.4);
		player.shake();
		player.waitFor(2.1);
		final Sprite door = player.find("door.png");
		player.tapOn(door);
		player.waitFor(4.1);
		player.tapOn(door);
		player.tapOn(player.find("freccia.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene38.class));
		assertEquals(37, player.savedLevel());
	}

	/** Scene38: turns the four tiles to their solution. */
	private static void turnTiles(Player player) {
		final int[] taps = { 5, 7, 2, 4 };
		for (int i = 0; i < taps.length; i++) {
			for (int t = 0; t < taps[i]; t++) {
				player.tapOn(player.find("scene38/" + i + ".png"));
			}
		}
	}

	@Test
	public void scene38TurnedTilesGiveTheKeyThatOpensTheDoor() {
		final Player player = Player.open(38);
		turnTiles(player);
		final Sprite key = player.find("scene38/key.png");
		player.tapOn(key);
		player.tapOn(key); // now in the bag: selects it
		player.tapOn(player.find("doord.png"));
		player.waitFor(2.1);
		player.tapOn(player.find("freccia.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene39.class));
		assertEquals(38, player.savedLevel());
	}

	/** Scene39: drags in small steps, as a finger does, so the item stays under it. */
	private static void carry(Player player, float fromX, float fromY, float toX, float toY) {
		final int steps = (int) Math.ceil(Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 20);
		player.down(fromX, fromY);
		for (int step = 1; step <= steps; step++) {
			player.move(fromX + (toX - fromX) * step / steps, fromY + (toY - fromY) * step / steps);
		}
		player.up(toX, toY);
	}

	/** Scene39: puts the items in the grids, left grid first, three to a row. */
	private static void split(Player player, int[] left, int[] right) {
		for (int g = 0; g < 2; g++) {
			final int[] items = g == 0 ? left : right;
			for (int i = 0; i < items.length; i++) {
				final float[] from = Player.centre(player.find("scene39/" + items[i] + ".png"));
				carry(player, from[0], from[1], 62 + 222 * g + 70 * (i % 3), 62 + 70 * (i / 3));
			}
		}
	}

	@Test
	public void scene39EqualSplitOpensTheDoor() {
		final Player player = Player.open(39);
		split(player, new int[] { 0, 1, 2, 3, 4 }, new int[] { 5, 6, 7, 8, 9, 10, 11 });
		player.tapOn(player.find("treeS.png"));
		player.waitFor(2.1);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene40.class));
		assertEquals(39, player.savedLevel());
	}

	/** Scene40: a point of wheel i that no wheel above it covers (the upper wheels take touches first). */
	private static float[] pointOn(List<Sprite> wheels, int i) {
		for (int x = 0; x < 480; x += 4) {
			for (int y = 0; y < 620; y += 4) {
				boolean covered = !wheels.get(i).contains(x, y);
				for (int above = i + 1; above < wheels.size(); above++) {
					covered |= wheels.get(above).contains(x, y);
				}
				if (!covered) {
					return new float[] { x, y };
				}
			}
		}
		throw new AssertionError("wheel " + i + " can't be touched");
	}

	@Test
	public void scene40WheelsTurnedHomeShowTheEndMessage() {
		final Player player = Player.open(40);
		final List<Sprite> wheels = Arrays.asList(player.find("scene40/1.png"), player.find("scene40/2.png"),
				player.find("scene40/3.png"));
		final int[] steps = { 12, 8, 4 };
		for (int i = 2; i >= 0; i--) {
			// The wheels start at random steps; a wheel at home goes round once.
			final int taps = steps[i] - Math.round(wheels.get(i).getRotation() * steps[i] / 360) % steps[i];
			for (int t = 0; t < taps; t++) {
				final float[] point = pointOn(wheels, i);
				player.tap(point[0], point[1]);
				player.waitFor(0.25);
			}
		}
		player.waitFor(5);
		boolean message = false;
		for (IEntity entity : Player.entities(player.scene())) {
			message |= entity instanceof Text && ((Text) entity).getText().toString().equals("More Coming Soon!")
					&& entity.isVisible();
		}
		assertTrue(message);
		assertTrue(player.showing(Scene40.class));
		assertEquals(40, player.savedLevel());
	}

	@Test
	public void wrongLayoutOrSplitLeavesTheDoorShut() {
		Player player = Player.open(36);
		placeKeys(player, 158); // decoy key 1 in the place of key 5
		Sprite door = player.find("doors.jpg");
		player.tapOn(door);
		player.waitFor(2.1);
		assertEquals(210, door.getX(), 0);
		assertFalse(player.sounds().contains("mfx/campanelle.ogg"));

		player = Player.open(39);
		split(player, new int[] { 0, 1, 2, 3, 5 }, new int[] { 4, 6, 7, 8, 9, 10, 11 });
		door = player.find("treeS.png");
		player.tapOn(door);
		player.waitFor(2.1);
		assertEquals(15, door.getX(), 0);
		assertFalse(player.sounds().contains("mfx/campanelle.ogg"));
	}

	@Test
	public void doorTappedBeforeItsTimeStaysShut() {
		// Scene37: beams 1 and 2 still at rest, off their marks.
		Player player = Player.open(37);
		final Sprite door = player.find("door.png");
		player.tapOn(door);
		player.tapOn(door);
		player.waitFor(1);
		assertEquals(1, door.getAlpha(), 0);
		assertFalse(player.sounds().contains("mfx/campanelle.ogg"));

		// Scene38: the key is in the bag but not selected.
		player = Player.open(38);
		turnTiles(player);
		player.tapOn(player.find("scene38/key.png"));
		final Sprite half = player.find("doord.png");
		player.tapOn(half);
		player.waitFor(2.1);
		assertEquals(250, half.getX(), 0);
		assertFalse(player.find("freccia.png").isVisible());
	}

	@Test
	public void keyDroppedOutsideTheGridOrOnATakenCellGoesHome() {
		final Player player = Player.open(36);
		final Sprite key2 = player.find("scene36/2.png"), key0 = player.find("scene36/0.png");
		player.drag(198, 615, 100, 300);
		player.waitFor(0.6);
		assertEquals(90, key2.getX(), 0);
		assertEquals(550, key2.getY(), 0);

		player.drag(198, 615, 270, 201);
		player.drag(74, 615, 270, 201);
		player.waitFor(0.6);
		assertEquals(10, key0.getX(), 0);
		assertEquals(550, key0.getY(), 0);
	}
}
