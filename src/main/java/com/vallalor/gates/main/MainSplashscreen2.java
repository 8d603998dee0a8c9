/*
 * The Android entry activity, built on AndEngine. It fixes a 480 by 800 portrait camera, sets up
 * scene handling, sounds and looping background music, and shows a ContinueMenu first. The static
 * fields hand the activity, the engine and the music to other classes. The back key and the
 * options menu read and change SceneManager.inGame and Utility's sound and vibration flags, and
 * these decide when the music plays.
 */
package com.vallalor.gates.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;
import com.vallalor.gates.scene.ContinueMenu;

import java.io.IOException;

import adnetwork.AdNetwork;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * The launcher activity: it starts the engine, the sounds and the background music, and opens on
 * the level-select menu.
 */
public class MainSplashscreen2 extends SimpleBaseGameActivity {

	private static final int CAMERA_WIDTH = 480;
	private static final int CAMERA_HEIGHT = 800;

	/**
	 * Set in onCreateEngineOptions, the first engine callback, so it is null before the engine
	 * starts.
	 */
	public static MainSplashscreen2 istanza;
	public static Engine engine;
	public static Music sottofondo;

	@Override
	public EngineOptions onCreateEngineOptions() {
		istanza = this;
		final Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the 480:800 ratio on any screen, with bars where the
		// screen's shape differs.
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
	}

	@Override
	protected void onCreateResources() {
		engine = getEngine();
		SceneManager.init(this);
		SuoniSingleton.getInstance().init();
		// Set before createMusicFromAsset so that the file is read from mfx/sottofondo.ogg.
		MusicFactory.setAssetBasePath("mfx/");
		try {
			sottofondo = MusicFactory.createMusicFromAsset(getMusicManager(), this, "sottofondo.ogg");
		} catch (final IOException e) {
			// A missing or unreadable music file stops start-up rather than leaving sottofondo
			// null for later calls.
			throw new IllegalStateException(e);
		}
		sottofondo.setLooping(true);
	}

	@Override
	protected Scene onCreateScene() {
		if (Utility.getSoundOn()) {
			// Music starts only when sound is on. Later code calls resume, which continues from
			// where pause left the track.
			sottofondo.play();
		}
		final ContinueMenu menu = new ContinueMenu();
		menu.load();
		return menu.run();
	}

	public void enableSensoriAcc(IAccelerationListener listener) {
		getEngine().enableAccelerationSensor(this, listener);
	}

	public void disableSensoriAcc() {
		getEngine().disableAccelerationSensor(this);
	}

	/**
	 * In a level, back leaves it for a new level-select menu and resumes the music; in the menu it
	 * closes the game.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This applies only inside a level. In the menu the key falls through to super, which
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && SceneManager.inGame) {
			SceneManager.inGame = false;
			// The level is released before the menu is built, so its resources are gone before the
			// menu's are loaded.
			SceneManager.prossima.unload();
			final ContinueMenu menu = new ContinueMenu();
			menu.load();
			SceneManager.setScene(menu.run());
			if (Utility.getSoundOn()) {
				sottofondo.resume();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the checkmarks follow settings changed anywhere.
		menu.findItem(R.id.sound).setChecked(Utility.getSoundOn());
		menu.findItem(R.id.vibration).setChecked(Utility.getVibrazioneOn());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sound:
			Utility.setSound(!Utility.getSoundOn());
			if (!Utility.getSoundOn()) {
				sottofondo.pause();
			} else if (!SceneManager.inGame) {
				sottofondo.resume();
			}
			return true;
		case R.id.vibration:
			Utility.setVibrazione(!Utility.getVibrazioneOn());
			return true;
		case R.id.wall:
			startActivity(new Intent(this, WallActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shown between levels, through the ad network.
	 */
	public void showFullPageAD2() {
		AdNetwork.showFullPageAd(this);
	}

	/**
	 * A watched video skips the current level.
	 */
	public void showRewardedVideo() {
		AdNetwork.showRewardedVideo(this, new Runnable() {
			@Override
			public void run() {
				SaccaSingleton.getInstance().saltaLivello();
			}
		});
	}
}
