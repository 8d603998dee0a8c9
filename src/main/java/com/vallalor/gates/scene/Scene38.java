/*
 * Runs a puzzle scene in which four dials, each turned 45° per tap, must reach target angles
 * before a key and a sliding double door become usable. load() places the sprites, with each dial
 * at the angle given by its starting step. onAreaTouched sends each finger-up to ruota for a dial,
 * to the shared bag (SaccaSingleton) for the key, or to the door halves and the arrow. After every
 * turn, checkFinito compares the dial steps with soluzione. Once all match, it retires the dials
 * and registers the key and both door halves as touch areas, which gates the rest of the sequence.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene38 implements SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 38;
	/**
	 * Set only by checkFinito once every dial matches, and reset by init.
	 */
	boolean finito = false;

	// sfondo
	private ITextureRegion mBackgroundTextureRegion;

	// porta
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private BitmapTextureAtlas door1dTA;
	private ITextureRegion door1dTR;
	private Sprite door1s, door1d, door2;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;

	// chiave
	private Sprite key;
	private BitmapTextureAtlas keyTA;
	private ITextureRegion keyTR;

	// elementi per aprire la porta
	private static int NUMERO_ELEMENTI = 4;
	Sprite elementi[] = new Sprite[NUMERO_ELEMENTI];
	/**
	 * Target step per dial in units of 45°: dials 0 and 1 at 0°, dials 2 and 3 at 180°.
	 */
	int soluzione[] = new int[] { 0, 0, 4, 4 };
	int xElementi[] = new int[] { 23, 325, 325, 23 };
	int yElementi[] = new int[] { 83, 83, 286, 286 };
	BitmapTextureAtlas elementiTA[] = new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion elementiTR[] = new ITextureRegion[NUMERO_ELEMENTI];

	// sequenza colori
	Color sequenzaColori[] = new Color[] { Color.RED, Color.BLUE, Color.GREEN, Color.PINK };

	// controllo della situazione
	int situazioneAttuale[] = new int[] { 3, 1, 2, 0 };
	/**
	 * Copied into situazioneAttuale by init, so a reload starts again from {3, 1, 2, 0}. From
	 * there the fewest taps needed are 5, 7, 2 and 4; dial 0, for example, goes 3→4→5→6→7→0.
	 */
	int situazioneIniziale[] = new int[] { 3, 1, 2, 0 };

	// metodo per inizializzare tutte le variabili
	private void init() {
		// init must run before the loop in load that sets each dial's starting rotation from
		// situazioneAttuale.
		finito = false;
		for (int i = 0; i < situazioneAttuale.length; i++)
			situazioneAttuale[i] = situazioneIniziale[i];
	}

	@Override
	public void load() {

		init();
		scene = new Scene();

		// caricamento sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// caricamento immagine sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene38/");
		try {
			final ITexture bg = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene38/bg.jpg");
				}
			});
			bg.load();
			SceneManager.unloadTexturesWith(scene, bg);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(bg);
			Sprite back = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(back);
			back.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// caricamento doors
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,
				SceneManager.core, "doors.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1dTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1dTA, SceneManager.core, "doord.png", 0,
				0);
		door1dTA.load();

		// The door halves and the key are not touch areas yet; checkFinito registers them after
		// the puzzle is solved.
		door1s = new Sprite(100, 127, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setZIndex(4);

		door1d = new Sprite(250, 127, door1dTR, SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(4);

		// caricamento della chiave
		keyTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		keyTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA, SceneManager.core, "key.png", 0, 0);
		keyTA.load();

		key = new Sprite(80, 100, keyTR, SceneManager.core.getVertexBufferObjectManager());
		key.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		key.setZIndex(2);
		scene.attachChild(key);

		// caricamento degli elementi
		for (int i = 0; i < elementi.length; i++) {
			elementiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);
			elementiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(elementiTA[i], SceneManager.core,
					i + ".png", 0, 0);
			elementiTA[i].load();
			elementi[i] = new Sprite(xElementi[i], yElementi[i], elementiTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			elementi[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			elementi[i].setZIndex(8);
			// Starting angle is step × 45, so dial 0 begins at 135°.
			elementi[i].setRotation(situazioneAttuale[i] * 45);
			scene.attachChild(elementi[i]);
			scene.registerTouchArea(elementi[i]);
		}

		// caricamento immagine freccia
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png", 0,
				0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, door1dTA, keyTA, door2TA);
		SceneManager.unloadTexturesWith(scene, elementiTA);
		door2 = new Sprite(215, 150, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		// Hidden and not touchable until the door halves slide open.
		door2.setVisible(false);
		scene.attachChild(door2);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}

	/**
	 * Advances a dial one step modulo 8 and animates it over 0.5 s. From step 7 the new step wraps
	 * to 0, and the end angle becomes 360, so the dial turns 315°→360° forward instead of spinning
	 * back to 0°. 360° looks the same as the 0° the next tap starts from.
	 */
	private void ruota(int numero) {
		SuoniSingleton.getInstance().playRuota2();
		float rotazioneIniziale = situazioneAttuale[numero] * 45;
		situazioneAttuale[numero]++;
		situazioneAttuale[numero] %= 8;

		float rotazioneFinale = situazioneAttuale[numero] * 45;
		if (rotazioneFinale == 0)
			rotazioneFinale = 360;
		elementi[numero].registerEntityModifier(new RotationModifier(.5f, rotazioneIniziale, rotazioneFinale));

	}

	Scene scene;

	@Override
	public Scene run() {
		return scene;
	}

	/**
	 * Nothing to release: this scene registers no engine handler or sensor listener.
	 */
	@Override
	public void unload() {
	}

	// passaggio al caricamento della sucessiva scena
	private void nextLevel() {
		// Asks SceneManager to load the scene after this number, then records progress.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// Dials are checked first; they are touch areas only until the puzzle is solved.
			for (int i = 0; i < elementi.length; i++) {
				if (pTouchArea == elementi[i]) {
					ruota(i);
					// The step is already updated when this runs, so the check does not wait for
					// the 0.5 s animation.
					checkFinito();
					return true;
				}
			}

			// chiave
			if (pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0, key);
				return true;

			}

			if (pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;

			}

			if (pTouchArea == key && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}

			// Both halves slide apart over 2 s, the left from x 100 to 25 and the right from 250
			// to 325. Then the arrow is shown and made tappable.
			if ((pTouchArea == door1s ||pTouchArea ==door1d) && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				door1s.registerEntityModifier(new MoveXModifier(2f, 100, 25));
				door1d.registerEntityModifier(new MoveXModifier(2f, 250, 325));
				scene.unregisterTouchArea(door1d);
				scene.unregisterTouchArea(door1s);
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				door2.setVisible(true);
				return true;
			}
			// finito is already true here, since the door halves become touchable only after
			// checkFinito solves the puzzle.
			if (pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()) {

				// passaggio alla prossima scena
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}

		}

		// Returning false leaves the event unconsumed.
		return false;
	}

	/**
	 * The local finito shadows the field; the loop stops at the first dial that does not match
	 * soluzione.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				finito = false;
				break;
			}
		}

		if (finito == true) {
			SuoniSingleton.getInstance().playCampanelle();
			this.finito = true;
			// Each dial fades over 2 s and is removed as a touch area, so later taps cannot undo
			// the solved state.
			for (int i = 0; i < this.elementi.length; i++) {
				elementi[i].registerEntityModifier(new FadeOutModifier(2f));
				scene.unregisterTouchArea(elementi[i]);
			}
			scene.registerTouchArea(key);
			scene.registerTouchArea(door1d);
			scene.registerTouchArea(door1s);
		}
	}

}
