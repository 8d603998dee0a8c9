/*
 * Robolectric tests that win levels 1 to 5 by the moves each level needs, then check that the next
 * scene shows and the level number is saved. Further tests cover a reload in level 2, a wrong
 * swipe in level 5 and letting go of level 3's button too soon. The helpers chain the shared
 * steps; enter waits, taps the doorway and waits for the next scene.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.scene.Scene2;
import com.vallalor.gates.scene.Scene3;
import com.vallalor.gates.scene.Scene4;
import com.vallalor.gates.scene.Scene5;
import com.vallalor.gates.scene.Scene6;

import java.util.Collections;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Levels01To05Test {

	private static void enter(Player player, String doorway) {
		player.waitFor(2.2);
		player.tapOn(player.find(doorway));
		player.waitFor(1.2);
	}

	private static void openDoorsWithRing(Player player) {
		// The ring is dropped on the lion and then the doors are tapped, before walking through.
		player.dragOnto(player.find("anello.png"), player.find("leone.png"));
		player.tapOn(player.find("doors.png"));
		enter(player, "portanera2.png");
	}

	/** Drags the grass off the mouth button and presses the button; returns the button's centre. */
	private static float[] uncoverButton(Player player) {
		player.drag(178, 584, 360, 470);
		final float[] button = Player.centre(player.find("pulsanteBocca.png"));
		// This is only a press: the button stays held, and the caller must send up at the centre
		// returned.
		player.down(button[0], button[1]);
		return button;
	}

	@Test
	public void level1DoorThenDoorway() {
		final Player player = Player.open(1);
		player.tapOn(player.find("door1.png"));
		enter(player, "portanera2.png");
		assertTrue(player.showing(Scene2.class));
		assertEquals(1, player.savedLevel());
	}

	@Test
	public void level2RingOnLionOpensTheDoor() {
		final Player player = Player.open(2);
		openDoorsWithRing(player);
		assertTrue(player.showing(Scene3.class));
		assertEquals(2, player.savedLevel());
	}

	@Test
	public void level3HoldingTheUncoveredButtonOpensTheMouth() {
		final Player player = Player.open(3);
		final float[] button = uncoverButton(player);
		// 5.2 s of holding opens the mouth, while the 3 s hold in the test below does not.
		player.waitFor(5.2);
		player.up(button[0], button[1]);
		enter(player, "door2.gif");
		assertTrue(player.showing(Scene4.class));
		assertEquals(3, player.savedLevel());
	}

	@Test
	public void level4ShakeOpensTheDoor() {
		final Player player = Player.open(4);
		player.shake();
		enter(player, "portanera2.png");
		assertTrue(player.showing(Scene5.class));
		assertEquals(4, player.savedLevel());
	}

	@Test
	public void level5SwipeSequenceOpensTheDoor() {
		final Player player = Player.open(5);
		for (String direction : new String[] { "up", "down", "right", "left", "up", "down" }) {
			player.swipe(direction);
		}
		// another swipe down, beside the doorway, once the door is open
		player.waitFor(2.2);
		// This drag at x = 60 runs downward, beside the doorway.
		player.down(60, 150);
		player.move(60, 300);
		player.up(60, 450);
		player.waitFor(0.4);
		// The door's sound plays once and portanera2 has one registration, so the extra swipe
		// neither opened the door again nor registered its touch area a second time.
		assertEquals(1, Collections.frequency(player.sounds(), "mfx/aperturaporta.ogg"));
		assertEquals(1, player.registrations(player.find("portanera2.png")));
		enter(player, "portanera2.png");
		assertTrue(player.showing(Scene6.class));
		assertEquals(5, player.savedLevel());
	}

	@Test
	public void level2AfterReloadOpensOnceWithNoHandlerLeftOver() {
		final Player player = Player.open(2);
		// The reload comes before any play, so handlers from the first copy of the level would
		// show up as a second click sound.
		player.tapOn(player.find("reload.png"));
		player.waitFor(1.6);
		openDoorsWithRing(player);
		assertTrue(player.showing(Scene3.class));
		assertEquals(2, player.savedLevel());
		player.waitFor(1);
		// There is one metallic click, so no handler from before the reload fired as well.
		assertEquals(1, Collections.frequency(player.sounds(), "mfx/clickmetallico2.ogg"));
	}

	@Test
	public void wrongSwipeResetsTheSequence() {
		final Player player = Player.open(5);
		for (String direction : new String[] { "up", "down", "right", "right" }) {
			player.swipe(direction);
		}
		for (Sprite dagger : player.findAll("pugnale.png")) {
			// Every dagger is back at scale 0.8 after the wrong swipe.
			assertEquals(0.8f, dagger.getScaleX(), 0.001f);
		}
		// the rest of the sequence, as if the wrong swipe had not counted
		for (String direction : new String[] { "left", "up", "down" }) {
			player.swipe(direction);
		}
		enter(player, "portanera2.png");
		// Level 5 still shows: finishing the tail of the sequence alone is not enough, so the
		// wrong swipe also dropped the earlier up, down and right.
		assertTrue(player.showing(Scene5.class));
	}

	@Test
	public void lettingGoOfTheButtonEarlyResetsIt() {
		final Player player = Player.open(3);
		final float[] button = uncoverButton(player);
		player.waitFor(3);
		player.up(button[0], button[1]);
		// Letting go after 3 s leaves occhio2 fully transparent.
		assertEquals(0, player.find("occhio2.png").getAlpha(), 0);
		player.hold(button[0], button[1], 3);
		player.waitFor(3);
		// Two separate 3 s holds do not add up, so the button is still there.
		assertTrue(player.find("pulsanteBocca.png").isVisible());
		player.hold(button[0], button[1], 5.2);
		assertFalse(player.find("pulsanteBocca.png").isVisible());
	}
}
