/*
 * Robolectric tests that drive the game through a Player helper and check the level menu. After a
 * wait of 3.2 seconds the menu holds twenty stend.png sprites with Text labels, and the number
 * passed to Player.start decides which page opens and how many stands show tile 1. Two helpers
 * read the current scene: labels collects each Text in scene order, and unlocked counts the stand
 * sprites on tile 1. The tests also check the music in MainSplashscreen2.sottofondo, the
 * SceneManager.inGame flag and the list returned by player.sounds().
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.main.MainSplashscreen2;
import com.vallalor.gates.scene.Scene26;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

	private static List<String> labels(Player player) {
		final List<String> labels = new ArrayList<String>();
		for (IEntity entity : Player.entities(player.scene())) {
			if (entity instanceof Text) {
				labels.add(((Text) entity).getText().toString());
			}
		}
		return labels;
	}

	private static int unlocked(Player player) {
		int count = 0;
		// The cast assumes every stend.png sprite is an AnimatedSprite; a plain Sprite here would
		// throw ClassCastException.
		for (Sprite stand : player.findAll("stend.png")) {
			if (((AnimatedSprite) stand).getCurrentTileIndex() == 1) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void startShowsTheMenuWithMusicAndOnlyTheFirstLevelOpen() {
		final Player player = Player.start(0);
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
		assertTrue(player.findAll("stend.png").isEmpty());

		player.waitFor(3.2);
		assertEquals(20, player.findAll("stend.png").size());
		// With start(0) the first page opens, so its first label is 1, only one stand is on tile 1
		// and neither arrow is visible.
		assertEquals("1", labels(player).get(0));
		assertEquals(1, unlocked(player));
		assertFalse(player.find("freccia1.png").isVisible());
		assertFalse(player.find("freccia2.png").isVisible());
	}

	@Test
	public void savedProgressOpensItsPageAndArrowsTurnPages() {
		final Player player = Player.start(25);
		player.waitFor(3.2);
		assertEquals("21", labels(player).get(0));
		// With start(25) the page whose first label is 21 opens with six stands on tile 1; the
		// earlier page then shows all twenty on tile 1.
		assertEquals(6, unlocked(player));

		player.tapOn(player.find("freccia1.png"));
		assertEquals("1", labels(player).get(0));
		assertEquals(20, unlocked(player));

		player.tapOn(player.find("freccia2.png"));
		assertEquals("21", labels(player).get(0));
	}

	@Test
	public void lockedStandIgnoresTapAndOpenStandStartsItsLevel() {
		final Player player = Player.start(25);
		player.waitFor(3.2);
		final List<Sprite> stands = player.findAll("stend.png");

		// The seventh stand, not on tile 1, must leave the menu up and play nothing even after 1.2
		// s; the sixth enters the game at once.
		player.tapOn(stands.get(6));
		player.waitFor(1.2);
		assertFalse(SceneManager.inGame);
		assertTrue(player.sounds().isEmpty());

		player.tapOn(stands.get(5));
		assertTrue(SceneManager.inGame);
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		assertEquals("mfx/campana.ogg", player.sounds().get(0));
		player.waitFor(1.2);
		assertTrue(player.showing(Scene26.class));
	}
}
