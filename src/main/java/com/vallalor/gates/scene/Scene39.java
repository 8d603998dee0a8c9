/*
 * Builds a sorting puzzle behind a two-leaf door. load() creates the background, the two door
 * halves, an animated sprite, twelve draggable numbered elements and a second door, then sorts
 * them by z-index. Each time an element is dropped, checkFinito() asks checkElementoInserito()
 * which of two grid rectangles holds each element. Once all twelve sit in a grid and both grids
 * sum to the same value, the elements spin and fade and the door halves become touchable. The
 * shared flag finito gates onAreaTouched(): tapping a half slides both apart and exposes door2,
 * and tapping door2 calls nextLevel().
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

public class Scene39 implements SaccaListener, IOnAreaTouchListener {

	/**
	 * Scene number used for the asset folder path and passed to initSacca, loadScene and
	 * setNextLevel.
	 */
	private static int NUM_SCENA = 39;

	/**
	 * The left half sits at (15,15) and the right at (237,15), the same corners as the two grids,
	 * so elements are dropped onto the closed door.
	 */
	private BitmapTextureAtlas mDoor1STA;	// Sinistra
	private ITextureRegion mDoor1STR;
	private Sprite door1S;
	private BitmapTextureAtlas mDoor1DTA;	// Destra
	private ITextureRegion mDoor1DTR;
	private Sprite door1D;

	/**
	 * Drawn beneath the door halves at z 2 and only made touchable once they have slid apart.
	 */
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;

	private ITextureRegion mBackgroundTextureRegion;

	Scene scene;

	private void init() {
		// Resets the solved flag so a freshly loaded scene starts unsolved.
		finito = false;
	}

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#load()
	 */
	@Override
	public void load() {
		init();

		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The asset base path is static, so it must point at the scene folder before treeS.png,
		// treeD.png, scale.png and the numbered element images are read.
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
									"gfx/scene39/bg.jpg");
						}
					});

			// An IOException is only printed, so the scene goes on without a background.
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);

			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg);

			// Draw order is background 1, door2 2, door halves 3, the animated sprite 6 and
			// elements 7; sortChildren() at the end applies it.
			bg.setZIndex(1);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Porta 1S Start
		// ---------------------------------------------
		mDoor1STA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 512, TextureOptions.BILINEAR);
		mDoor1STR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mDoor1STA, SceneManager.core, "treeS.png", 0, 0);
		mDoor1STA.load();

		door1S = new Sprite(15, 15, mDoor1STR,
				SceneManager.core.getVertexBufferObjectManager());
		door1S.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1S);

		door1S.setZIndex(3);
		// ---------------------------------------------
		// Porta 1S End

		// Porta 1D Start
		// ---------------------------------------------
		mDoor1DTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 512, TextureOptions.BILINEAR);
		mDoor1DTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mDoor1DTA, SceneManager.core, "treeD.png", 0, 0);
		mDoor1DTA.load();

		door1D = new Sprite(237, 15, mDoor1DTR,
				SceneManager.core.getVertexBufferObjectManager());
		door1D.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1D);

		door1D.setZIndex(3);
		// ---------------------------------------------
		// Porta 1D End

		// Scala
		scaleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				1000, 256, TextureOptions.BILINEAR);
		// The image is cut into 4 columns by 1 row, and animate(500) shows each frame for 500 ms
		// in a loop.
		scaleTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				this.scaleTA, SceneManager.core, "scale.png", 0, 0, 4, 1);
		scaleTA.load();

		scale = new AnimatedSprite(130, 350, scaleTR,
				SceneManager.core.getVertexBufferObjectManager());
		scale.animate(500);
		scale.setZIndex(6);
		scale.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(scale);

		// Elementi
		for (int i = 0; i < elementi.length; i++) {

			// Each element gets its own 512x512 atlas filled from "i.png" (0.png to 11.png) and
			// starts at the matching xElementi/yElementi entry.
			elementiTA[i] = new BitmapTextureAtlas(SceneManager.core
					.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
			elementiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.elementiTA[i], SceneManager.core,
							i + ".png", 0, 0);
			elementiTA[i].load();

			elementi[i] = new Sprite(xElementi[i], yElementi[i], elementiTR[i],
					SceneManager.core.getVertexBufferObjectManager()) {

				// Per-sprite flag set on ACTION_DOWN, so a move that began on another sprite
				// doesn't drag this one.
				boolean mGrabbed = false;

				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {

					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						return true;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							// Centres the sprite under the finger; the resulting position is the
							// top-left corner that checkElementoInserito later reads.
							this.setPosition(pSceneTouchEvent.getX()
									- this.getWidth() / 2, pSceneTouchEvent.getY()
									- this.getHeight() / 2);
							return true;
						}
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							SuoniSingleton.getInstance().playAggancio();

							// Every release re-checks the whole board, not just this element.
							checkFinito();

							mGrabbed = false;
							return true;
						}
						break;
					}

					return false;
				}
			};
			elementi[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(elementi[i]);
			elementi[i].setZIndex(7);

			// Only registered areas get touch events; checkFinito unregisters them once the puzzle
			// is solved.
			scene.registerTouchArea(elementi[i]);
		}

		// Porta 2
		// --------------------------------
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1STA, mDoor1DTA, scaleTA, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, elementiTA);

		door2 = new Sprite(160, 40, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		door2.setZIndex(2);

		scene.attachChild(door2);
		// --------------------------------
		// Porta 2

		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
	} // load

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#unload()
	 */
	@Override
	public void unload() {
	}

	/* (non-Javadoc)
	 * @see com.vallalor.gates.common.SaccaListener#run()
	 */
	@Override
	public Scene run() {
		return scene;
	}

	// ===========================================================
	// Elementi da indovinare
	

	AnimatedSprite scale;
	private BitmapTextureAtlas scaleTA;
	TiledTextureRegion scaleTR;

	/**
	 * Every start y is 406 or more, below the grids' bottom edge at 375 (15+360), so no element
	 * counts as placed until it is moved.
	 */
	int xElementi[] = new int[] { 20, 385, 385, 20, 100, 170, 100, 242, 314,
			314, 20, 385 };
	int yElementi[] = new int[] { 406, 406, 475, 475, 475, 540, 540, 540, 475,
			540, 540, 540 };

	boolean finito = false;
	Sprite elementi[] = new Sprite[12];
	BitmapTextureAtlas elementiTA[] = new BitmapTextureAtlas[12];
	ITextureRegion elementiTR[] = new ITextureRegion[12];
	/**
	 * The values total 222, so a solution needs 111 in each grid, e.g. elements 0–4
	 * (9+16+25+32+29) in one and 5–11 (0+17+26+27+28+3+10) in the other.
	 */
	int valoreElementi[] = new int[] { 9, 16, 25, 32, 29, 0, 17, 26, 27, 28,
			3, 10 };

	/**
	 * Grid 0 spans x 15–230 and grid 1 spans x 237–452, both y 15–375, so they never overlap.
	 */
	int xGriglia[] = new int[] { 15, 237 };
	int yGriglia[] = new int[] { 15, 15 };

	int larghezzaGriglia[] = new int[] { 215, 215 };
	int altezzaGriglia[] = new int[] { 360, 360 };

	/**
	 * Completa il livello se tutti gli elementi sono nelle griglie e le
	 * somme dei loro valori sono uguali.
	 */
	void checkFinito() {

		int somma0 = 0;
		int somma1 = 0;

		for (int e = 0; e < elementi.length; e++) {

			int indiceGriglia = checkElementoInserito(e);

			// One loose element ends the check at once; it can only succeed when all twelve are
			// inside a grid.
			if (indiceGriglia == -1) {
				// Elemento non agganciato correttamente a nessua griglia
				return;
			} else if (indiceGriglia == 0) {
				somma0 += valoreElementi[e];

			} else if (indiceGriglia == 1) {
				somma1 += valoreElementi[e];
			}
		}

		// With all twelve placed, an empty grid leaves the other at 222, so the sums can't be
		// equal that way.
		boolean isOk = (somma0 == somma1);
		if (isOk) {

			// FIN: sparire componenti
			for (int j = 0; j < elementi.length; j++) {

				// Removing the touch areas stops solved elements from being dragged or triggering
				// checkFinito again.
				scene.unregisterTouchArea(elementi[j]);

				// Each element turns a full circle in 2 s and then fades over 2.5 s; the sprites
				// stay attached.
				elementi[j].registerEntityModifier(new SequenceEntityModifier(
						new RotationModifier(2, 0, 360), new FadeOutModifier(
								2.5f)));
			}

			SuoniSingleton.getInstance().playCampanelle();

			// Porte 1: sono mobili
			scene.registerTouchArea(door1D);
			scene.registerTouchArea(door1S);

			finito = true;
		}
	}

	/**
	 * 
	 * @param elementoIndex
	 * @return indiceGriglia: [0-1] se l'elemento l'ha agganciato con una delle
	 *         due griglie, altrimenti -1
	 */
	private int checkElementoInserito(int elementoIndex) {

		float x = elementi[elementoIndex].getX();
		float y = elementi[elementoIndex].getY();

		// The comparisons are strict, so an element whose corner is exactly on an edge (e.g. x =
		// 15) is outside the grid.
		if (x > xGriglia[0]
				&& x < (xGriglia[0] + larghezzaGriglia[0])
				&& y > yGriglia[0]
				&& y < (yGriglia[0] + altezzaGriglia[0])) {
			return 0;
		}

		if (x > xGriglia[1]
				&& x < (xGriglia[1] + larghezzaGriglia[1])
				&& y > yGriglia[1]
				&& y < (yGriglia[1] + altezzaGriglia[1])) {
			return 1;
		}

		return -1;
	}


	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// finito is checked in addition to the touch area being registered.
			if ((pTouchArea == door1S || pTouchArea == door1D) && finito) {

				// Over 2 s the left half moves from x 15 to −60 and the right half from 237 to
				// 312, 75 px each, uncovering door2.
				door1S.registerEntityModifier(new MoveXModifier(2, 15, 15 - 75));
				door1D.registerEntityModifier(new MoveXModifier(2, 237, 237 + 75));

				// Unregistering stops further taps from restarting the slide or replaying the
				// sound.
				scene.unregisterTouchArea(door1D);
				scene.unregisterTouchArea(door1S);

				SuoniSingleton.getInstance().playAperturaPorta();

				scene.registerTouchArea(door2);

				return true;
			}
			
			// door2 answers the release of a touch, not the press.
			if (pTouchArea == door2) {

				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}

		return false;
	}

	private void nextLevel() {

		// Passes this scene's own number; unload() is empty here, so nothing is released
		// afterwards.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);

		unload();
	}


}
