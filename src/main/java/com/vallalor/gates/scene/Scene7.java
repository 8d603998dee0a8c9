/*
 * Builds and runs a colour-matching puzzle room: load assembles the scene from textures, nine
 * tappable stars and the scrigno sprite that covers the room, and registers a shake listener on
 * the accelerometer. Taps arrive in onAreaTouched, which passes star taps through changeState,
 * nextState and checkFinish; these share the stato array and the finito flag. Shaking the device
 * fades scrigno and sets scossa. Only when scossa and finito are both true does a tap on door1
 * slide it aside and make door2 tappable. Tapping door2 calls nextLevel, which hands over to
 * SceneManager and then unload releases touch areas, the sensor listener and the scene.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

/**
 * Serves as both the engine's area-touch callback and a SaccaListener with load, run and unload;
 * run only returns the Scene that load built, so load must be called first.
 */
public class Scene7 implements IOnAreaTouchListener, SaccaListener {

	/**
	 * Builds the asset folder "gfx/scene7/" and is the number this scene passes to SaccaSingleton,
	 * SceneManager and Utility.
	 */
	private static int NUM_SCENA = 7;
	/**
	 * Number of stars; it sizes both stella and stato, and checkFinish indexes sequenzaCorretta by
	 * star, so it must not exceed that array's nine entries.
	 */
	private static int numeroTotaleBottoni = 9;
	/**
	 * Number of colours a star cycles through; nextState wraps after index numeroTotaleStati - 1,
	 * so this must not exceed the four entries of sequenzaColori.
	 */
	private static int numeroTotaleStati = 4;
	// --------------------------------------------------------------------------------------------------
	// scrigno
	private BitmapTextureAtlas mScrignoTextureAtlas;
	private ITextureRegion mScrignoTextureRegion;
	/**
	 * Placed at the origin with z-index 10, above every other sprite here, so it covers the room
	 * until the shake fade.
	 */
	private Sprite scrigno;

	// --------------------------------------------------------------------------------------------------
	// background
	private ITextureRegion mBackgroundTextureRegion;

	// --------------------------------------------------------------------------------------------------
	// Scene e Overlay
	private Scene scene;
	// --------------------------------------------------------------------------------------------------
	// porte
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	/**
	 * Registered as a touch area in load and swapped out of the touch set for door2 once it slides
	 * open.
	 */
	private Sprite door1;

	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;

	/**
	 * Drawn at z-index 1, behind door1 at 2, and not a touch area until door1 opens, so it cannot
	 * be tapped while covered.
	 */
	private Sprite door2;
	// --------------------------------------------------------------------------------------------------
	private BitmapTextureAtlas mPergaTextureAtlas;
	private ITextureRegion mPergaTextureRegion;

	/**
	 * Hidden by the update-thread task that checkFinish posts when the puzzle is solved.
	 */
	private Sprite perga;
	// --------------------------------------------------------------------------------------------------
	private BitmapTextureAtlas stellaTA;
	private ITextureRegion stellaTR;
	private Sprite[] stella = new Sprite[numeroTotaleBottoni];

	// --------------------------------------------------------------------------------------------------
	// accelerometer
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	/**
	 * Per-star index into sequenzaColori, kept in 0..3; load sets every entry to 0 and nextState
	 * advances it.
	 */
	int[] stato = new int[numeroTotaleBottoni];
	/**
	 * Set only by the shake callback; it is one of the two conditions that door1 needs to open.
	 */
	boolean scossa = false;
	SurfaceGestureDetector surfaceGestureDetector;
	Color verde = new Color(0.6f, 0.8f, 0f);
	Color giallo = new Color(1f, 0.73333335f, 0.2f);
	Color blu = new Color(0.2f, 0.70980394f, 0.8980392f);
	Color rosso = new Color(1f, 0.26666668f, 0.26666668f);

	/**
	 * Colour cycle order is index 0 rosso, 1 blu, 2 giallo, 3 verde, so a star in state n shows
	 * sequenzaColori[n].
	 */
	Color[] sequenzaColori = { rosso, blu, giallo, verde };
	/**
	 * Target state per star. From the all-rosso start, star i needs sequenzaCorretta[i] taps. For
	 * example, star 3 needs three taps (rosso to blu to giallo to verde) and star 6 needs none;
	 * four extra taps bring a star back to the same colour.
	 */
	int[] sequenzaCorretta = { 0, 1, 2, 3, 1, 3, 0, 2, 1 };

	/**
	 * Latched true by checkFinish when every star matches, and reset only by init and load, so
	 * changing stars afterwards does not lock the door again.
	 */
	boolean finito;

	// --------------------------------------------------------------------------------------------------
	// metodi classe

	private void init() {
		// Clearing both flags makes a reloaded scene start locked and unshaken.
		finito = false;
		scossa = false;

	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		finito = false;
		// se necessario inizializza sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// Relative asset names below resolve under this scene's folder until the base path is
		// switched back to gfx/ before door2's texture.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"
				+ NUM_SCENA + "/");
		// ======================BACKGROUND=============================//
		// Load the texture for the background
		try {
			// The background is read as a standalone BitmapTexture whose opener streams
			// coloredRoom.png directly. If opening fails, the IOException is only printed and the
			// scene goes on without a background.
			ITexture displayTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core
									.getAssets()
									.open("gfx/scene" + NUM_SCENA + "/coloredRoom.png");
						}
					});

			displayTexture.load();
			SceneManager.unloadTexturesWith(scene, displayTexture);
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(displayTexture);
			// Create the sprite and add it to the scene as background.
			Sprite backgdsp = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgdsp);
			// Z-index 3 puts the background after both doors (2 and 1) in draw order once
			// sortChildren runs at the end of load.
			backgdsp.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// ===========================DOOR"========================//
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);

		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(140, 194, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.attachChild(door1);
		// ==========================SCRIGNO========================//
		mScrignoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 1024,
				TextureOptions.BILINEAR);

		mScrignoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mScrignoTextureAtlas, SceneManager.core,
						"scrigno.jpg", 0, 0);
		mScrignoTextureAtlas.load();

		scrigno = new Sprite(0,0, mScrignoTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		scrigno.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Taps on scrigno fall through to changeState, which ignores any area that is not a star.
		scene.registerTouchArea(scrigno);
		scrigno.setZIndex(10);
		scene.attachChild(scrigno);

		// ==========================PERGA"========================//
		mPergaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);

		mPergaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPergaTextureAtlas, SceneManager.core,
						"pergarotta.png", 0, 0);
		mPergaTextureAtlas.load();

		// x is 90 + 55 = 145; z-index 4 places it level with the stars and above the background.
		perga = new Sprite(90 + 55, 260, mPergaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		perga.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(perga);
		perga.setZIndex(4);
		scene.attachChild(perga);
		// =======================STELLA========================//

		stellaTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 128,
				TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);

		stellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				stellaTA, SceneManager.core, "stella.png", 0, 0);

		stellaTA.load();

		// Switches to the shared gfx/ folder, because portanera2.png is loaded from there and not
		// from the scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// ===========================DOOR2"========================//
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);

		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mScrignoTextureAtlas, mPergaTextureAtlas, stellaTA,
				mDoor2TextureAtlas);

		door2 = new Sprite(140, 200, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// =====================ACCELEROMETER=============================//
		mSensorManager = (SensorManager) SceneManager.core
				.getSystemService(Context.SENSOR_SERVICE);

		mSensorListener = new ShakeEventListener();

		// Runs from the sensor callback rather than the engine update thread, so the fade is
		// posted with runOnUpdateThread. The listener unregisters itself here, so only the first
		// shake counts.
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			@Override
			public void onShake() {
				SuoniSingleton.getInstance().playTenda();
				SceneManager.core.runOnUpdateThread(new Runnable() {
					public void run() {
						// Fades scrigno from alpha 1 to 0 over 2 seconds.
						scrigno.registerEntityModifier(new AlphaModifier(2f, 1f, 0f));
					}
				});
				mSensorManager.unregisterListener(mSensorListener);
				scossa = true;
			}

		});

		// Stays registered at SENSOR_DELAY_UI until the first shake or unload.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		// =================================================================//
		stella[0] = new Sprite(35, 427, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		// The stars form a U shape. Four run up the left column at x 35, one sits at the top
		// middle (200, 100) and four run down the right column at x 360, so the index goes from
		// bottom left, over the top, to bottom right.
		stella[1] = new Sprite(35, 318, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[2] = new Sprite(35, 212, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[3] = new Sprite(35, 100, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[4] = new Sprite(200, 100, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[5] = new Sprite(360, 100, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[6] = new Sprite(360, 212, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[7] = new Sprite(360, 318, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		stella[8] = new Sprite(360, 427, stellaTR,
				SceneManager.core.getVertexBufferObjectManager());
		// --------------------------------------------------------------------
		for (int i = 0; i < stella.length; i++) {
			stella[i]
					.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(stella[i]);
			// Every star starts in state 0, which shows rosso.
			stella[i].setColor(sequenzaColori[0]);
			stato[i] = 0;
			stella[i].setZIndex(4);
			scene.attachChild(stella[i]);
		}
		// =================================================================//
		scene.setOnAreaTouchListener(this);
		// Applies all the z-indices set above; without it, draw order would follow attach order.
		scene.sortChildren();
	}

	// =================================================================//
	@Override
	public Scene run() {
		return scene;
	}

	// =================================================================//

	@Override
	public void unload() {
		// Also unregisters the sensor listener, for the case where no shake ever happened, before
		// disposing the scene if it is not already disposed.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mSensorManager.unregisterListener(mSensorListener);
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is acted on, so each tap triggers at most one action; moves and
		// releases return false.
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// --------------------------------------------------------------------

			if (pTouchArea == door1 && scossa == true && finito == true) {
				// apro porta
				SuoniSingleton.getInstance().playAperturaPorta();
				// destra is the door's centred left edge on a 480-wide layout minus 5, and the
				// door slides left by its own width over 2 seconds. For a width of 200, destra =
				// (480 - 200) / 2 - 5 = 135, so it moves from 135 to -65.
				float destra = (480 - mDoor1TextureRegion
						.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new MoveXModifier(2,
						destra, destra - mDoor1TextureRegion.getWidth()));
				// Swapping the touch areas makes door2 tappable and stops door1 from restarting
				// the slide.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			} else if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return false;
			} else {
				// Any other area, including door1 while it is locked, scrigno and perga, goes to
				// changeState, which acts only on stars.
				changeState(pTouchArea);

				return false;
			}

		}
		return false;

	}

	private void changeState(ITouchArea pTouchArea) {
		// Matches the tapped area against each star by identity. A match plays the click, advances
		// that star and then checks the whole board.
		for (int i = 0; i < stella.length; i++) {
			if (pTouchArea == stella[i]) {
				SuoniSingleton.getInstance().playClickMetallico();
				nextState(i);
				checkFinish();
			}
		}

	}

	private void nextState(int i) {
		// Cycles 0 to 1 to 2 to 3 and back to 0. For example, stato 3 takes the else branch and
		// wraps to 0, turning the star back to rosso.
		if (stato[i] < (numeroTotaleStati - 1)) {
			stato[i]++;
		} else {
			stato[i] = 0;
		}
		stella[i].setColor(sequenzaColori[stato[i]]);

	}

	/**
	 * Returns at once when finito is already latched, so the reward animation and sound run only
	 * once.
	 */
	private boolean checkFinish() {
		if (finito == true) {
			return true;
		} else {
			boolean completa = true;
			// Compares every star with sequenzaCorretta; a single mismatch keeps completa false.
			for (int i = 0; i < stato.length; i++) {
				if (stato[i] != sequenzaCorretta[i]) {
					completa = false;
				}
			}
			if (completa) {
				finito = true;
				// The reward runs on the update thread: each star spins a full turn in 3 seconds,
				// a chime plays and perga is hidden.
				SceneManager.core.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < stella.length; i++) {
							stella[i].registerEntityModifier(new RotationModifier(3, 0, 360));
						}
						SuoniSingleton.getInstance().playCampanelle();
						perga.setVisible(false);
					}
				});
			}
			return completa;
		}

	}

	// =================================================================//
	private void nextLevel() {
		// Asks SceneManager to load with this scene's number and records progress through Utility
		// before unload disposes this scene, so this scene is still live during both calls.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}// next level

}
