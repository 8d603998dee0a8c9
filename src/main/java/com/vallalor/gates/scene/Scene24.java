/*
 * A tilt-and-tap puzzle scene: the player tilts the device so the orientation sensor reports up,
 * left, right, up, and taps the matching skull at each step. load builds every sprite, registers
 * the sensor listener and wires the touch areas, so it must run before run or unload.
 * onSensorChanged keeps overwriting statoAttuale, and onAreaTouched compares that value with
 * soluzione[sequenza] when a skull is released. After four correct taps checkFinito sets finito
 * and makes door1 touchable; tapping door1 slides it aside and exposes door2, whose tap calls
 * nextLevel.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene24 implements SaccaListener, SensorEventListener, IOnAreaTouchListener {
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	AnimatedSprite door1;
	private Sprite door2;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	TiledTextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	/**
	 * Direction codes shared by statoAttuale and soluzione; NIENTE means the current tilt matches
	 * no direction window.
	 */
	static int NIENTE = 0;
	static int ALTO = 1;
	static int SINISTRA = 2;
	static int DESTRA = 3;
	static int BASSO = 4;
	private static int NUM_SCENA = 24;
	SensorManager sensorManager = null;
	/**
	 * Written by onSensorChanged on every sensor event and read only when a skull is released, so
	 * only the tilt at the moment of release counts.
	 */
	int statoAttuale = NIENTE;
	/**
	 * One bobbing modifier per skull, kept so resetBottoni can remove it; an entry stays null
	 * until its skull is tapped correctly.
	 */
	IEntityModifier ie[] = new IEntityModifier[4];

	private BitmapTextureAtlas skullTA[] = new BitmapTextureAtlas[4];
	private ITextureRegion skullTR[] = new ITextureRegion[4];
	private Sprite skull[] = new Sprite[4];

	/**
	 * Half-width in degrees of each accepted window; with limit -90, a reading counts only
	 * strictly between -150 and -30.
	 */
	int tolleranza = 60;
	boolean finito = false;

	/**
	 * Index-aligned with skull and soluzione, so skull i is the one to tap at step i.
	 */
	int xPosizioni[] = new int[] { 213, 40, 385, 213 };
	int yPosizioni[] = new int[] { 12, 300, 300, 520 };

	// {Nord,Sinistra,Destra,Nord}
	int[] soluzione = { ALTO, SINISTRA, DESTRA, ALTO };
	/**
	 * Index of the next skull expected, from 0 up to skull.length, which means solved.
	 */
	int sequenza = 0;

	/**
	 * Called at the start of load so that reloading the scene restarts the puzzle.
	 */
	public void init() {
		statoAttuale = NIENTE;
		sequenza = 0;
		finito = false;

	}

	@Override
	public void load() {
		init();

		scene = new Scene();

		// ***********SENSORI **********
		sensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		// Paired with unregisterListener in unload; SENSOR_DELAY_GAME sets the delivery rate of
		// orientation events.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		// *****************************

		// ------- SACCA
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// ------- background
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene24/");
		// The background is read straight from an asset stream; on IOException the scene keeps
		// loading without it.
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene24/bg.png");
						}
					});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite background = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			// Z-order: door2 1, door1 2, background 3, skulls 5; the indexes take effect only at
			// sortChildren at the end of load.
			background.setZIndex(3);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// ------- porta1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		// Splits door2.png into a 2x1 grid; tile 0 shows at start and checkFinito switches to tile
		// 1.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDoor1TextureAtlas,
				SceneManager.core, "door2.png", 0, 0, 2, 1); // 2x1
		mDoor1TextureAtlas.load();

		// door1 is not a touch area until checkFinito registers it, so this handler normally runs
		// only once the puzzle is solved.
		door1 = new AnimatedSprite(148, 60, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Float arithmetic on the region width; for a width of 184 the start is
						// (480 - 184) / 2 - 5 = 143, and the door slides to -41 over 2 seconds.
						float x = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
						door1.registerEntityModifier(new MoveXModifier(2f, x, x - mDoor1TextureRegion.getWidth()));
						// Swapping touch areas lets door2 be tapped and stops door1 from
						// restarting the slide.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					// ACTION_DOWN is consumed even before finito, so other areas do not get it.
					return true;
				}

				return false;
			}
		};
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		// *******Inserisco i teschi
		for (int cont = 0; cont < skull.length; cont++) {
			skullTA[cont] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 128,
					TextureOptions.BILINEAR);
			skullTR[cont] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(skullTA[cont], SceneManager.core,
					"skull.png", 0, 0);
			skullTA[cont].load();
			skull[cont] = new Sprite(xPosizioni[cont], yPosizioni[cont], skullTR[cont],
					SceneManager.core.getVertexBufferObjectManager());
			// Skulls 1 and 2 are turned 270 and 90 degrees; skulls 0 and 3 stay unrotated.
			if (cont == 0) {
				skull[cont].setRotation(0);
			}
			if (cont == 1) {
				skull[cont].setRotation(270);
			}
			if (cont == 2) {
				skull[cont].setRotation(90);
			}
			if (cont == 3) {
				skull[cont].setRotation(0);
			}

			skull[cont].setZIndex(5);
			// Touches on these areas go to this object's onAreaTouched through the listener set
			// later in load.
			scene.registerTouchArea(skull[cont]);
			scene.attachChild(skull[cont]);
		}

		// ------- porta2 aperta
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png",
				0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, skullTA);

		// door2 becomes touchable only once door1 has been tapped after the solution.
		door2 = new Sprite(155, 180, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				}
				return false;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		scene.setOnAreaTouchListener(this);

		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Stops sensor callbacks before disposal; the isDisposed check keeps a second unload from
		// disposing twice.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	/**
	 * Open interval around limite; the zero branch yields the same result as the general formula.
	 */
	public boolean verificaLimiti(float limite, double grandezza) {
		if (limite == 0) {
			return (grandezza > -tolleranza && grandezza < tolleranza);
		} else
			return (grandezza > (limite - tolleranza) && grandezza < (limite + tolleranza));
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float touchAreaLocalX,
			float touchAreaLocalY) {
		// Only ACTION_UP on one of the skulls is acted on; each other touch falls through to
		// return false.
		for (int cont = 0; cont < skull.length; cont++) {

			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				if (pTouchArea == skull[cont]) {
					// Tapping ahead of the current step is swallowed without losing progress.
					if (sequenza < cont) {
						// vuole saltare una mossa rispetto alla sequenza
						// voluta
						return true;
					} else if (sequenza == cont) {

						// The tilt must match the step; for example, at sequenza 1 the player must
						// tap skull 1 while statoAttuale is SINISTRA.
						if (statoAttuale == soluzione[sequenza]) {

							SuoniSingleton.getInstance().playClickMetallico2();
							// Endless bob of plus or minus 5 pixels around the skull's y, one
							// second per cycle, marking the step as done.
							ie[cont] = new LoopEntityModifier(new SequenceEntityModifier(
									new MoveYModifier(0.5f, yPosizioni[cont] + 5, yPosizioni[cont] - 5),
									new MoveYModifier(0.5f, yPosizioni[cont] - 5, yPosizioni[cont] + 5)));
							sequenza++;
							skull[cont].registerEntityModifier(ie[cont]);

							checkFinito();

							return true;
						} else {// ha commesso un errore
							// A correct skull with the wrong tilt clears all progress.
							resetBottoni();
						}

					} else {// vuole fare una sequenza errata
						// Tapping an already-passed skull (cont < sequenza) also clears progress.
						resetBottoni();
					}
				}
			}

		}

		return false;
	}

	/**
	 * Stops the bobbing on every skull and sets sequenza back to 0 so the sequence restarts from
	 * skull 0.
	 */
	private void resetBottoni() {
		// ha commesso un errore
		for (int cont = 0; cont < skull.length; cont++) {
			skull[cont].unregisterEntityModifier(ie[cont]);
			sequenza = 0;
		}

	}

	/**
	 * unload runs first so sensor events stop before SceneManager loads the scene for NUM_SCENA
	 * and Utility records it.
	 */
	private void nextLevel() {
		unload();
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
	}

	/**
	 * Runs after each correct step and acts only once sequenza reaches 4: the skulls spin, then
	 * fade over 2 more seconds, and lose their touch areas so they cannot be tapped again.
	 */
	private void checkFinito() {
		if (sequenza == skull.length) {
			// ha inserito la sequenza corretta
			SuoniSingleton.getInstance().playCampanelle();
			for (int cont = 0; cont < skull.length; cont++) {
				skull[cont].registerEntityModifier(new SequenceEntityModifier(new RotationModifier(2, 0, 360),
						new AlphaModifier(2, 1, 0)));
				scene.unregisterTouchArea(skull[cont]);
				door1.setCurrentTileIndex(1);
				finito = true;

			}
			scene.registerTouchArea(door1);
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float pitch = 0;
		float roll = 0;
		// The display rotation is read on each event because the axis mapping below depends on it.
		int orientazioneSchermo = ((WindowManager) SceneManager.core.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();

		// For any other sensor type pitch and roll stay 0.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			pitch = event.values[1];
			roll = event.values[2];

		}

		// Portrait mapping: up is pitch near -90; left and right are roll near -90 and 90.
		if (orientazioneSchermo == Surface.ROTATION_0) {

			if (verificaLimiti(-90, pitch) && verificaLimiti(0, roll)) {// sopra
				statoAttuale = ALTO;

			} else if (verificaLimiti(0, pitch) && verificaLimiti(-90, roll)) {// sinistra
				statoAttuale = SINISTRA;

			} else if (verificaLimiti(0, pitch) && verificaLimiti(90, roll)) {// destra
				statoAttuale = DESTRA;

			} else if (verificaLimiti(90, pitch) && verificaLimiti(180, roll)) {// sotto
				statoAttuale = BASSO;

			} else {
				statoAttuale = NIENTE;
			}

		} else if (orientazioneSchermo == Surface.ROTATION_270) {

			// Here single-axis tests decide most cases and the first matching branch wins, so the
			// order of the tests matters.
			if (verificaLimiti(-90, roll)) {// sopra
				statoAttuale = ALTO;

			} else if (verificaLimiti(90, pitch)) {// sinistra
				statoAttuale = SINISTRA;

			} else if (verificaLimiti(-90, pitch)) {// destra
				statoAttuale = DESTRA;

			} else if (verificaLimiti(0, pitch) && verificaLimiti(-90, roll)) {// sotto
				statoAttuale = BASSO;

			} else {
				statoAttuale = NIENTE;
			}

		} else {// altre rotazioni dello schermo

			// Same tests as ROTATION_0, but with the roll signs for left and right swapped.
			if (verificaLimiti(-90, pitch) && verificaLimiti(0, roll)) {// sopra
				statoAttuale = ALTO;

			} else if (verificaLimiti(0, pitch) && verificaLimiti(90, roll)) {// sinistra
				statoAttuale = SINISTRA;

			} else if (verificaLimiti(0, pitch) && verificaLimiti(-90, roll)) {// destra
				statoAttuale = DESTRA;

			} else if (verificaLimiti(90, pitch) && verificaLimiti(180, roll)) {// sotto
				statoAttuale = BASSO;

			} else {
				statoAttuale = NIENTE;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
