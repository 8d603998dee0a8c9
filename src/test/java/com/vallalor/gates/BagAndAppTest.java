/*
 * Robolectric tests that drive the game through the Player helper. They cover reloading a level,
 * freeing textures after each of the 40 levels, the key button's video dialog and its cool-down,
 * full-page ads, the back key, the sound and vibration options, and the wall activity with its
 * network and locale checks. Each test builds its own Player, either opened on a level or started
 * on the menu.
 */
package com.vallalor.gates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.webkit.WebView;

import com.vallalor.gates.common.Costanti;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.main.MainSplashscreen2;
import com.vallalor.gates.main.R;
import com.vallalor.gates.main.WallActivity;
import com.vallalor.gates.scene.Scene1;
import com.vallalor.gates.scene.Scene4;
import com.vallalor.gates.scene.Scene5;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adnetwork.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class BagAndAppTest {

	@Test
	public void reloadRestartsTheLevel() {
		final Player player = Player.open(1);
		final Scene before = player.scene();
		player.tapOn(player.find("door1.png"));
		player.tapOn(player.find("reload.png"));
		player.waitFor(1.6);
		assertTrue(player.showing(Scene1.class));
		// A reload builds a new Scene object instead of reusing the old one.
		assertNotSame(before, player.scene());
		// The fresh door is closed again: tapping it opens it rather than leaving the level.
		player.tapOn(player.find("door1.png"));
		assertTrue(player.showing(Scene1.class));
	}

	@Test
	public void leavingALevelUnloadsItsTextures() {
		final Player player = Player.start(39);
		int loaded = 0;
		// Levels are collected here instead of failing at the first one, so the final assert's
		// message lists every leaking level.
		final List<Integer> leaking = new ArrayList<Integer>();
		// Each pass enters one level from the menu, leaves it with back, then compares the number
		// of loaded textures with the count taken after level 1.
		for (int level = 1; level <= 40; level++) {
			player.waitFor(4.2);
			if (level <= 20) {
				player.tapOn(player.find("freccia1.png"));
			}
			// Slots repeat every 20: levels 1 and 21 both use index 0, and they are told apart by
			// whether freccia1 was tapped first.
			player.tapOn(player.findAll("stend.png").get((level - 1) % 20));
			player.waitFor(1.2);
			player.back();
			player.waitFor(1.2);
			if (level == 1) {
				// Level 1's count is the baseline. A later level that leaves even one more texture
				// loaded is added to the list.
				loaded = player.loadedTextures();
			}
			if (player.loadedTextures() != loaded) {
				leaking.add(level);
			}
		}
		// The levels that leave textures loaded behind them.
		assertEquals(new ArrayList<Integer>(), leaking);
	}

	@Test
	public void keyOffersAVideoThatSkipsTheLevel() {
		final Player player = Player.open(4);
		player.tapOn(player.find("key.png"));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog opened by the key button is the magic-coins offer.
		assertEquals(player.activity.getString(R.string.magic_coins), shadowOf(dialog).getTitle());

		// rateBtn accepts the video, and AdNetwork's callback makes the bag skip level 4.
		dialog.findViewById(R.id.rateBtn).performClick();
		player.waitFor(1.2);
		assertFalse(dialog.isShowing());
		assertTrue(player.showing(Scene5.class));
		// Skipping moves on to Scene5 but still saves 4 as the level.
		assertEquals(4, player.savedLevel());
	}

	@Test
	public void fullPageAdShowsOnlyAfterLevelsAboveTwo() {
		final Player player = Player.open(2);
		final int adsBefore = AdNetwork.getFullPageAdsShown();
		player.tapOn(player.find("key.png"));
		ShadowDialog.getLatestDialog().findViewById(R.id.rateBtn).performClick();
		// Two seconds outlast CoolDown's 2000 ms period, so the next key press is accepted. The ad
		// count is still unchanged after skipping level 2.
		player.waitFor(2);
		assertEquals(adsBefore, AdNetwork.getFullPageAdsShown());

		player.tapOn(player.find("key.png"));
		ShadowDialog.getLatestDialog().findViewById(R.id.rateBtn).performClick();
		// Skipping level 3 raises the count by one, with no wait needed.
		assertEquals(adsBefore + 1, AdNetwork.getFullPageAdsShown());
	}

	@Test
	public void keyDialogClosesAndIsThrottled() {
		final Player player = Player.open(4);
		player.tapOn(player.find("key.png"));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// noThanksBtn closes the dialog and leaves the player in level 4.
		dialog.findViewById(R.id.noThanksBtn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(player.showing(Scene4.class));

		// A second press at once is refused by the cool-down; after it, the dialog comes again.
		player.tapOn(player.find("key.png"));
		// The latest dialog is still the same object, which shows that no second dialog was built.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		// Waits out CoolDown's 2000 ms period.
		player.waitFor(2);
		player.tapOn(player.find("key.png"));
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backLeavesTheLevelForTheMenuAndThenClosesTheGame() {
		final Player player = Player.open(1);
		// The music is paused while a level is showing.
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		player.back();
		assertFalse(SceneManager.inGame);
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
		// Waits 1.2 s plus 3.2 s before the menu's 20 stend slots can be found.
		player.waitFor(1.2 + 3.2);
		assertEquals(20, player.findAll("stend.png").size());

		player.back();
		// In the menu, back reaches the superclass, which finishes the activity.
		assertTrue(player.activity.isFinishing());
	}

	@Test
	public void soundAndVibrationSettingsAreObeyed() {
		final Player player = Player.start(0);
		final Vibrator vibrator = (Vibrator) player.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Both options start on and are switched off here, so the music pauses at once.
		shadowOf(player.activity).clickMenuItem(R.id.sound);
		shadowOf(player.activity).clickMenuItem(R.id.vibration);
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());

		player.waitFor(3.2);
		player.tapOn(player.find("stend.png"));
		player.waitFor(1.2);
		player.tapOn(player.find("door1.png"));
		// With both options off, no sound is recorded and the vibrator stays idle when the door
		// opens.
		assertTrue(player.sounds().isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());

		shadowOf(player.activity).clickMenuItem(R.id.sound);
		shadowOf(player.activity).clickMenuItem(R.id.vibration);
		// Inside a level the sounds come back at once, the menu's music only with the menu.
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		// The reload closes the door again so it can be opened once more with the settings back
		// on.
		player.tapOn(player.find("reload.png"));
		player.waitFor(1.6);
		player.tapOn(player.find("door1.png"));
		assertEquals("mfx/aperturaporta.ogg", player.sounds().get(0));
		assertTrue(shadowOf(vibrator).isVibrating());
		player.back();
		// The music resumes only when back leaves the level.
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
	}

	@Test
	public void wallOpensFromTheMenuAndLoadsItsPage() {
		final Player player = Player.start(0);
		shadowOf(player.activity).clickMenuItem(R.id.wall);
		final Intent intent = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(WallActivity.class.getName(), intent.getComponent().getClassName());

		// Builds WallActivity from the same intent the menu sent.
		final WallActivity wall = Robolectric.buildActivity(WallActivity.class, intent).setup().get();
		assertFalse(wall.isFinishing());
		assertEquals(Costanti.WALL_URL, shadowOf((WebView) wall.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void wallFinishesOfflineOrInChina() {
		final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the activity finishes during setup.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(Robolectric.buildActivity(WallActivity.class).setup().get().isFinishing());

		// The network is restored so that only the zh-rCN locale can make the second activity
		// finish.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertTrue(Robolectric.buildActivity(WallActivity.class).setup().get().isFinishing());
	}
}
