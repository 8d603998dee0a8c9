/*
 * Runs a puzzle scene in which three beams must each overlap their own obstacle sprite at the same
 * moment. load() builds the sprites and wires three inputs: beam 0 spins without end, beam 1 turns
 * once per device shake through an accelerometer listener, and beam 2 turns once per tap. An
 * engine update handler recomputes the overlaps every frame into fine, which onAreaTouched reads
 * when the door is tapped. A successful tap sets corretto, stops the handler and unlocks the
 * door-then-arrow sequence that ends in nextLevel. unload() detaches the frame handler and the
 * sensor listener, which otherwise outlive the scene.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.vallalor.gates.common.CoolDown;
import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class Scene37 implements SaccaListener, IOnAreaTouchListener {

	/**
	 * Scene number passed to initSacca and to nextLevel.
	 */
	private static int NUM_SCENA = 37;
	/**
	 * Overwritten on every frame by verificaCollisione, so a door tap succeeds only if all three
	 * overlaps hold at that instant.
	 */
	boolean fine = false;

	/* IMMAGINI */
	// sfondo
	private ITextureRegion mBackgroundTextureRegion;

	// porta
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private Sprite door1, door2;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	

	// ultimo gruppo rotelle
	private BitmapTextureAtlas ruoteTA;
	private ITextureRegion ruoteTR;
	
	/**
	 * Index i ties together xElementi/yElementi[i], tempoRotazione[i], ostacoli[i] and
	 * coolDown[i]; load and verificaCollisione walk them in the same loop, so they must keep the
	 * length of ruote.
	 */
	Sprite ruote[] = new Sprite[3];

	int xElementi[] = { 230, 120, 345 };
	int yElementi[] = { 80, 505, 505 };

	/**
	 * Seconds per 360° turn: beam 0 loops every 15 s, a shake turns beam 1 once in 5 s, a tap
	 * turns beam 2 once in 10 s.
	 */
	int tempoRotazione[] = { 15, 5, 10 };
	
	// ostacoli delle ruote
	int xOstacoli[] = { 222, 103, 335};
	int yOstacoli[] = { 172, 368, 368};
	Sprite []ostacoli = new Sprite[3];
	BitmapTextureAtlas ostacoliTA[] = new BitmapTextureAtlas[3];
	ITextureRegion ostacoliTR[] = new ITextureRegion[3];

	// controllo della situazione
	boolean corretto = false;

	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	SpriteParticleSystem particleSystem;

	/**
	 * One per beam, recreated by init on each load; it limits how often verificaCollisione spawns
	 * an explosion while a beam stays on its obstacle.
	 */
	CoolDown coolDown[] = new CoolDown[3];

	// metodo per inizializzare tutte le variabili
	private void init() {
		// Resets both flags so a reloaded scene starts unsolved; coolDown must exist before the
		// update handler first calls verificaCollisione.
		corretto = false;
		fine = false;
		for (int i = 0; i < coolDown.length; i++)
			coolDown[i] = new CoolDown();
	}

	@Override
	public void load() {

		init();
		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// caricamento immagine sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene37/");
		try {
			// The background is read as a stream from its full asset path, so it does not depend
			// on the factory base path set just above.
			final ITexture bg = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene37/bg.jpg");
				}
			});
			bg.load();
			SceneManager.unloadTexturesWith(scene, bg);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(bg);
			Sprite back = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(back);
			// Z-indices take effect only at sortChildren below: background 1, arrow 2, door 3,
			// obstacles 6, beams 9.
			back.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// caricamento porta
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,
				SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(110, 180, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);
		// Touchable from the start, but onAreaTouched ignores the door until fine is true.
		scene.registerTouchArea(door1);

		
		
		// caricamento degli elementi
		ruoteTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 128, TextureOptions.BILINEAR);
		ruoteTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ruoteTA, SceneManager.core, "beam.png", 0, 0);
		ruoteTA.load();

		for (int i = 0; i < ruote.length; i++) {
			ruote[i] = new Sprite(xElementi[i], yElementi[i], ruoteTR,
					SceneManager.core.getVertexBufferObjectManager());
			ruote[i].setUserData(i);
			ruote[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			ruote[i].setZIndex(9);
			scene.attachChild(ruote[i]);

			// ostacoli
			ostacoliTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 180, 180,
					TextureOptions.BILINEAR);
			ostacoliTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ostacoliTA[i], SceneManager.core,
					"ostacolo" + i + ".png", 0, 0);
			ostacoliTA[i].load();
			ostacoli[i] = new Sprite(xOstacoli[i], yOstacoli[i], ostacoliTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(ostacoli[i]);
			ostacoli[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			ostacoli[i].setZIndex(6);
		}
		// Only beam 2 is a touch area; beam 1 reacts to shakes and beam 0 to no input.
		scene.registerTouchArea(ruote[2]);

		// Spins beam 0 about local point (12, 0); the loop restarts at 0° after each 360°, so the
		// cycle repeats every 15 s.
		ruote[0].registerEntityModifier(new LoopEntityModifier(new RotationAtModifier(tempoRotazione[0], 0f, 360f, 12f, 0f)));

		// caricamento immagine freccia
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png", 0,
				0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, ruoteTA, door2TA);
		SceneManager.unloadTexturesWith(scene, ostacoliTA);
		door2 = new Sprite(210, 220, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// At z 2 the arrow is drawn under the door (z 3); it only becomes tappable after the door
		// fades.
		door2.setZIndex(2);
		scene.attachChild(door2);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);

		// shake
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();

		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			@Override
			public void onShake() {
				// Sensor callbacks do not arrive on the engine's update thread, so the modifier is
				// queued there instead of being added directly.
				SceneManager.core.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// Each shake adds one more 0°→360° turn over 5 s.
						ruote[1]
								.registerEntityModifier(new RotationAtModifier(tempoRotazione[1], 0f, 360f, 12f, 0f));
					}
				});
				SuoniSingleton.getInstance().playRuota2();

			}

		});

		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		
		// controllo delle collisioni
		collisioneHandler = new IUpdateHandler() {
			
			@Override
			public void reset() {}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {			
				// controlla a ogni aggiornamento se le ruote toccano gli ostacoli
				verificaCollisione();
			}
		};
		// Registered on the engine, not the scene, so it keeps running until unload or a correct
		// door tap removes it.
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
	}

	IUpdateHandler collisioneHandler;
	
	/**
	 * Checks each beam only against the obstacle with the same index; one miss makes fine false
	 * for this frame. Example: beams 0 and 2 overlap and beam 1 does not, so beams 0 and 2 turn
	 * red and may explode, and fine becomes false.
	 */
	private void verificaCollisione() {
		boolean tutteUguali = true;
		int i = 0;
		for (i = 0; i < ruote.length; i++){
			if (!this.ruote[i].collidesWith(this.ostacoli[i])){
				tutteUguali = false;
			}
			else{
				this.ruote[i].setColor(Color.RED);
				if(coolDown[i].checkValidity() == true) {
					// The explosion is offset 20 px from the obstacle's corner and attached to the
					// obstacle's parent.
					ParticlesSingleton.getInstance().createExplosion(ostacoli[i].getX()+20, ostacoli[i].getY()+20, ostacoli[i].getParent(), 10);
				}				
			}
		}

		if (tutteUguali == true)
			fine = true;
		else
			fine = false;
	}

	Scene scene;

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		// The sensor fields are assigned only in load, so the guard covers an unload that runs
		// before any load.
		if (mSensorManager != null && mSensorListener != null)
			mSensorManager.unregisterListener(mSensorListener);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only finger-up events act; down and move events fall through to return false.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (pTouchArea == ruote[2]) {
				SuoniSingleton.getInstance().playRuota2();
				ruote[2].registerEntityModifier(
						new RotationAtModifier(tempoRotazione[2], 0f, 360f, 12f, 0f));
				return true;
			}

			// First door tap: valid only while fine holds on the current frame, and only once,
			// because corretto then blocks this branch.
			if (pTouchArea == door1 && fine == true && corretto == false) {
				SuoniSingleton.getInstance().playCampanelle();
				// le ruote e gli ostacoli scompaiono
				for (int i = 0; i < ruote.length; i++) {
					// Final copy of the index so the listener below can address this beam's pair.
					final int indice = i;
					// The sequence runs its children one after another: shrink to half size over 2
					// s, then fade over 2 s. The listener fires after both, about 4 s later, and
					// hides the beam and its obstacle.
					this.ruote[i].registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {

								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								}

								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									ruote[indice].setVisible(false);
									ostacoli[indice].setVisible(false);
									scene.unregisterTouchArea(ruote[indice]);
								}
							}, new ScaleModifier(2f, 1f, .5f), new AlphaModifier(2f, 1f, 0f)));
				}
				corretto = true;
				// Stopping the handler freezes fine at true and ends the red tint and explosions.
				SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
				return true;
			}
			// Later door taps land here: the door fades over 5 s and the touch area moves from the
			// door to the arrow.
			if (pTouchArea == door1 && corretto == true) {
				// passaggio
				SuoniSingleton.getInstance().playVetro();
				this.door1.registerEntityModifier(new FadeOutModifier(5f));
				ParticlesSingleton.getInstance().createBigExplosion(230, 300, door1.getParent(), 10);
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
			}
			if (pTouchArea == door2 && corretto == true) {
				// passaggio alla prossima scena
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

	// passaggio al caricamento della sucessiva scena
	private void nextLevel() {
		// Asks SceneManager to load the scene after this number, records progress, then unload
		// detaches the handler and the sensor.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
