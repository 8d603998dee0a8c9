package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene36;
import com.vallalor.gates.scene.Scene37;
import com.vallalor.gates.scene.Scene38;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels36To40Test {

	@Test
	public void scene36KeysInTheirRowsOpenTheDoor() {
		final Player player = Player.open(36);
		// Keys 2, 0, 6, 4, 3, 7, 5 are pressed where each shows past its left neighbour, just
		// above the bag, and dropped on the centres of their cells.
		final int[][] drops = { { 198, 270, 201 }, { 74, 370, 201 }, { 398, 270, 294 }, { 308, 270, 387 },
				{ 253, 370, 387 }, { 438, 270, 480 }, { 353, 370, 480 } };
		for (int[] drop : drops) {
			player.drag(drop[0], 615, drop[1], drop[2]);
		}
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
}
