/*
 * Robolectric tests that win levels 11 to 15 by dragging, shaking, tapping in order, taking items
 * from the bag and holding a compass heading. They also cover shapes placed out of order, a reload
 * past level 12's spider and a wrong heading in level 13. Shared steps live in helpers, and where
 * a sprite covers a target the tests tap screen coordinates instead.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene11;
import com.vallalor.gates.scene.Scene12;
import com.vallalor.gates.scene.Scene13;
import com.vallalor.gates.scene.Scene14;
import com.vallalor.gates.scene.Scene15;
import com.vallalor.gates.scene.Scene16;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels11To15Test {

	/** Drags the sprite by its centre and lets go with its centre at x, y. */
	private static void dragTo(Player player, Sprite sprite, float x, float y) {
		// Player.centre gives the sprite's centre, so for a 128-wide sprite a drop at x = 444 puts
		// its left edge at 380.
		final float[] from = Player.centre(sprite);
		player.drag(from[0], from[1], x, y);
	}

	/** Level 11 up to the open chest: the wood in the fireplace, lit by a shake. */
	private static Player openChest() {
		final Player player = Player.open(11);
		// The wood goes to (250, 490), the fireplace, before the shake lights it.
		dragTo(player, player.find("legna.png"), 250, 490);
		player.shake();
		// Waits 3 s for the fire before the chest is tapped.
		player.waitFor(3);
		player.tap(420, 540); // the chest's part on screen
		player.waitFor(1.2);
		return player;
	}

	@Test
	public void level11WoodFireChestAndShapesInOrderOpenTheDoor() {
		final Player player = openChest();
		// The shapes go in the order rectangle, circle, triangle, semicircle; the last two are
		// dropped at centre coordinates.
		player.dragOnto(player.find("rectangle.png"), player.find("rect.png"));
		player.dragOnto(player.find("circle.png"), player.find("rosa.png"));
		dragTo(player, player.find("tria.png"), 157, 392);
		dragTo(player, player.find("semi.png"), 240, 260);
		player.tap(200, 350); // door1, clear of the placed wood
		player.waitFor(2);
		player.tap(200, 300); // the doorway, clear of the wood too
		player.waitFor(1.2);
		assertTrue(player.showing(Scene12.class));
		assertEquals(11, player.savedLevel());
	}

	@Test
	public void level11ShapeOutOfOrderStaysLoose() {
		final Player player = openChest();
		final Sprite circle = player.find("circle.png");
		player.dragOnto(circle, player.find("rosa.png"));
		// Dropped before the rectangle, the circle does not snap: it keeps x = 350 and makes no
		// click.
		assertEquals(350, circle.getX(), 0.5);
		assertFalse(player.sounds().contains("mfx/clickmetallico2.ogg"));
		dragTo(player, circle, 444, 484);
		// The circle moves freely: a centre at 444 puts its left edge at 380, so the circle is 128
		// wide.
		assertEquals(380, circle.getX(), 0.5);

		player.dragOnto(player.find("rectangle.png"), player.find("rect.png"));
		player.dragOnto(circle, player.find("rosa.png"));
		// Once the rectangle is placed, the same drop snaps the circle to x = 372.
		assertEquals(372, circle.getX(), 0.5);
		assertTrue(player.showing(Scene11.class));
	}

	/** Level 12 up to the spider: hammer taken and selected, bottles broken, knife taken and selected. */
	private static void reachSpider(Player player) {
		final Sprite hammer = player.find("martello.png");
		player.tapOn(hammer);
		player.tapOn(hammer);
		// Bottles b1.png to b5.png are broken with the selected hammer.
		for (int bottle = 1; bottle <= 5; bottle++) {
			player.tapOn(player.find("b" + bottle + ".png"));
		}
		player.waitFor(5.2); // the knife falls
		final Sprite knife = player.find("coltello.png");
		player.tapOn(knife);
		player.tapOn(knife);
	}

	private static void killSpiderAndLeave(Player player) {
		for (int hit = 0; hit < 3; hit++) {
			player.tapOn(player.find("ragna.png"));
		}
		player.waitFor(1);
		player.tapOn(player.find("winedoor.png"));
		player.waitFor(2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
	}

	@Test
	public void level12HammerBottlesKnifeSpiderOpenTheDoor() {
		final Player player = Player.open(12);
		// Texture count taken before any bottle breaks, and compared again once the sparks are
		// gone.
		final int loaded = player.loadedTextures();
		reachSpider(player);
		// The broken bottles' sparks have gone, and their textures with them.
		assertEquals(loaded, player.loadedTextures());
		killSpiderAndLeave(player);
		assertTrue(player.showing(Scene13.class));
		assertEquals(12, player.savedLevel());
	}

	@Test
	public void level12CanBeWonAfterReloadingPastTheSpider() {
		final Player player = Player.open(12);
		reachSpider(player);
		// Three hits kill the spider, and the reload comes before leaving the level.
		for (int hit = 0; hit < 3; hit++) {
			player.tapOn(player.find("ragna.png"));
		}
		player.tapOn(player.find("reload.png"));
		player.waitFor(1.5);
		assertTrue(player.showing(Scene12.class));

		// The whole route is replayed in the fresh level.
		reachSpider(player);
		killSpiderAndLeave(player);
		assertTrue(player.showing(Scene13.class));
	}

	@Test
	public void level13CircleThenNorthEastForFourSecondsOpensTheDoor() {
		final Player player = Player.open(13);
		player.tapOn(player.find("cerchio.png"));
		// A heading of 45 degrees, held for 4 s after the circle is tapped.
		player.heading(45);
		player.waitFor(4);
		player.tapOn(player.find("quadro.png"));
		player.waitFor(3);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene14.class));
		assertEquals(13, player.savedLevel());
	}

	@Test
	public void level13WrongHeadingOrTurningAwayEarlyKeepsTheDoorShut() {
		final Player player = Player.open(13);
		player.tapOn(player.find("cerchio.png"));
		// 135 for 5 s is the wrong way, 45 for only 1 s is too short, and then comes 300 for 4 s.
		player.heading(135);
		player.waitFor(5);
		player.heading(45);
		player.waitFor(1);
		player.heading(300);
		player.waitFor(4);
		// The wheel sound never plays, and the door leaves Scene13 showing.
		assertFalse(player.sounds().contains("mfx/ruota.ogg"));
		player.tapOn(player.find("quadro.png"));
		player.waitFor(3);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene13.class));
	}

	@Test
	public void level14MirrorPiecesShadowAndDoor() {
		final Player player = Player.open(14);
		// The decoys go aside, down over the bag; the big axe is held by its part on screen.
		dragTo(player, player.find("scene14/scudo.png"), 60, 720);
		dragTo(player, player.find("ascia.png"), 240, 740);
		player.drag(430, 100, 240, 700);
		// Top-left targets for s1 to s6. Half of each piece's size is added because dragTo places
		// the centre; for example, s1's top-left goes to (220, 146).
		final int[][] outline = { { 220, 146 }, { 265, 220 }, { 260, 276 }, { 295, 277 }, { 112, 161 }, { 345, 170 } };
		for (int i = 0; i < 6; i++) {
			final Sprite piece = player.find("s" + (i + 1) + ".png");
			dragTo(player, piece, outline[i][0] + piece.getWidth() / 2, outline[i][1] + piece.getHeight() / 2);
		}
		for (int tap = 0; tap < 4; tap++) {
			// Four taps on the shadow once the mirror pieces are in place.
			player.tapOn(player.find("ombra.png"));
		}
		player.tapOn(player.find("door.png"));
		player.waitFor(2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene15.class));
		assertEquals(14, player.savedLevel());
	}

	@Test
	public void level15SunIntoSocketAndSixSignsOpenTheDoor() {
		final Player player = Player.open(15);
		final Sprite sun = player.find("sole.png");
		// Two taps take and select the sun, which then goes into sole_1.
		player.tapOn(sun);
		player.tapOn(sun);
		player.tapOn(player.find("sole_1.png"));
		// The six signs are tapped in this order.
		for (String sign : new String[] { "pisces.png", "gemini.png", "libra.png", "cancer.png", "sagittarius.png",
				"aries.png" }) {
			player.tapOn(player.find(sign));
		}
		player.waitFor(2);
		player.tapOn(player.find("portanera2.png"));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene16.class));
		assertEquals(15, player.savedLevel());
	}
}
