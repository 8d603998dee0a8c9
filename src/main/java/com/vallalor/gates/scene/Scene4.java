/*
 * Shows a door that opens when the device is shaken. load() builds the background, a front door
 * and a scaled door2 behind it, then registers a ShakeEventListener on the accelerometer. The
 * first shake plays a sound and, on the engine's update thread, slides the front door aside and
 * makes door2 touchable, then detaches the sensor listener. Pressing door2 plays footsteps and
 * calls nextLevel(), which loads the next scene and then calls unload() to release the sensor, the
 * touch areas and the scene.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.MoveXModifier;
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

public class Scene4 implements IOnAreaTouchListener, SaccaListener {

	private static int NUM_SCENA = 4;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;

	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;

	private ITextureRegion mBackgroundTextureRegion;

	// Sensori
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	private Scene scene;

	SurfaceGestureDetector surfaceGestureDetector;

	private void init() {
	}

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#load()
	 */
	@Override
	public void load() {
		init();

		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"
				+ NUM_SCENA + "/");
		try {

			// Background
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene4/shake.png");
						}
					});

			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);

			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg);

			// Draw order is door2 1, door1 2 and the background 3, on top of both.
			bg.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Porta 1: mobile
		// ------------------
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core,
						"shakedoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		// Porta2
		// --------------------------------
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Centres door1 across a 480-px width and shifts 5 px left. For example, a 200-px-wide
		// image gives (480−200)/2−5 = 135 for door2, and door1 is placed at 140.
		float xPorta = (480f - mDoor1TextureRegion.getWidth()) / 2 - 5f;

		// Switched after shakedoor.png was read from the scene folder, so portanera2.png comes
		// from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mDoor2TextureAtlas);

		door2 = new Sprite(xPorta, 95, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);

		// door2 is drawn at 80% size and placed 40 px higher than door1 (y 95 vs 135).
		door2.setScale(.80f);

		scene.attachChild(door2);

		// Porta 1
		door1 = new Sprite(xPorta + 5, 135, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1);
		door1.setZIndex(2);

		scene.setOnAreaTouchListener(this);
		scene.sortChildren();

		/* Control the device's accelerometer. */
		mSensorManager = (SensorManager) SceneManager.core
				.getSystemService(Context.SENSOR_SERVICE);

		// Shake detector
		mSensorListener = new ShakeEventListener();

		mSensorListener
				.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
					@Override
					public void onShake() {

						SuoniSingleton.getInstance().playAperturaPorta();

						// The sensor callback does not run on the engine's update thread, so the
						// modifier and touch-area changes are posted there.
						SceneManager.core.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								// Sparisci porta
								float xPorta = (480f - mDoor1TextureRegion
										.getWidth()) / 2 - 5f;
								door1.registerEntityModifier(new MoveXModifier(2, xPorta,
										xPorta - mDoor1TextureRegion.getWidth()));

								scene.registerTouchArea(door2);
								scene.unregisterTouchArea(door1);
							}
						});

						// Detaching after the first shake keeps later shakes from replaying the
						// sound and animation.
						mSensorManager.unregisterListener(mSensorListener);
					}
				});

		// Shake detector
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);

	}

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#run()
	 */
	@Override
	public Scene run() {
		return scene;
	}

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#unload()
	 */
	@Override
	public void unload() {

		// Stops the accelerometer listener even if the player leaves before shaking.
		mSensorManager.unregisterListener(mSensorListener);

		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);

		// The isDisposed() check keeps a scene that is already disposed from being disposed again.
		if (!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Unlike Scene39, door2 answers the press (ACTION_DOWN), not the release.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {

			if (pTouchArea == door2) {

				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}

		return false;
	}

	private void nextLevel() {

		// The next scene is loaded before this one is unloaded, and the level is recorded last.
		SceneManager.loadScene(NUM_SCENA);
		unload();

		Utility.setNextLevel(NUM_SCENA);
	}

}
