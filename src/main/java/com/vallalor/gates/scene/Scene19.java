/*
 * Builds and runs a level with nine petals arranged as a flower over a door; each tap on a petal
 * flips it between white and blue, and the door opens once exactly the petals at indices 0, 2 and
 * 7 are blue. onAreaTouched routes petal presses through changeState and nextState, which update
 * the shared stato array and the petal colour, and checkFinish compares stato with
 * sequenzaCorretta after every tap. A match latches sequenza and fades out and disables the
 * petals; a later tap on door1 slides it aside and registers door2, whose tap calls nextLevel.
 */
package com.vallalor.gates.scene;

import static com.vallalor.gates.common.SceneManager.core;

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

public class Scene19 implements IOnAreaTouchListener, SaccaListener {
	private static int NUM_SCENA = 19;
	private Scene scene;

	private ITextureRegion mBackgroundTextureRegion;
	private ITextureRegion mDoor1TextureRegion;
	private ITextureRegion mDoor2TextureRegion;
	private ITextureRegion stellaTR;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private BitmapTextureAtlas stellaTA;

	private Sprite door1;
	private Sprite door2;
	private Sprite[] petali;

	private static int numeroTotaleBottoni = 9;
	private static int numeroTotaleStati = 2;

	/**
	 * Latched true by checkFinish on the first match; init clears it on every load.
	 */
	boolean sequenza = false;

	/**
	 * Per-petal colour index into sequenzaColori: 0 for white, 1 for blue.
	 */
	int[] stato;
	Color blu = new Color(0.20F, 0.70980392F, 0.89803922F);
	Color[] sequenzaColori = new Color[] { Color.WHITE, blu };
	/**
	 * Target stato for each petal index; 1 marks the petals that must be blue.
	 */
	int[] sequenzaCorretta = new int[] { 1, 0, 1, 0, 0, 0, 0, 1, 0 };

	public Scene19() {
		// Arrays are allocated once per instance and refilled by each load.
		petali = new Sprite[numeroTotaleBottoni];
		stato = new int[numeroTotaleBottoni];
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene19/");

		try {
			final ITexture backgroundTexture = new BitmapTexture(core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return core.getAssets().open("gfx/scene19/coloredRoom.png");
				}
			});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundScene = new Sprite(0, 0, mBackgroundTextureRegion, core.getVertexBufferObjectManager());
			scene.attachChild(backgroundScene);
			backgroundScene.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(112, 140, mDoor1TextureRegion, core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// door1 is touchable from the start; pressing it before the puzzle is solved falls through
		// to changeState, which returns false for it.
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.attachChild(door1);

		stellaTA = new BitmapTextureAtlas(core.getTextureManager(), 128, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		stellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(stellaTA, core, "petalo2.png", 0, 0);
		stellaTA.load();

		mDoor2TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, core, "door2.gif", 0, 0);
		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, stellaTA, mDoor2TextureAtlas);

		// door2 shares door1's position at a lower z-index, so it shows only once door1 slides
		// away, and is not touchable until then.
		door2 = new Sprite(112, 140, mDoor2TextureRegion, core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// petals arranged in a circle, 40 degrees apart around their bottom centre
		for (int i = 0; i < petali.length; i++) {
			petali[i] = new Sprite(190, 150, stellaTR, core.getVertexBufferObjectManager());
			// Rotating about (50, 168) keeps every petal's base at one point; nine steps of 40
			// degrees span 0 to 320, closing the full circle.
			petali[i].setSize(100, 168);
			petali[i].setRotationCenter(50, 168);
			petali[i].setRotation(i * 40);
			petali[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(petali[i]);
			petali[i].setColor(sequenzaColori[0]);
			stato[i] = 0;
			petali[i].setZIndex(4);
			scene.attachChild(petali[i]);
		}

		// sortChildren applies the z-indices: door2 (1), door1 (2), background (3), petals (4),
		// from back to front.
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();

	}

	private void init() {
		// Only the solved latch is cleared here; stato and petal colours are reset while load
		// builds the petals.
		sequenza = false;
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (touchEvent.getAction() == touchEvent.ACTION_DOWN) {
			// After solving, checkFinish returns true at once from the latch; before that it
			// recomputes the comparison, which still fails.
			if (pTouchArea == door1 && checkFinish()) {
				// The slide start comes from the region width, not door1's x: for a 200-pixel-wide
				// region move is (480 - 200) / 2 - 5 = 135, and over 2 seconds the door moves from
				// x 135 to 135 - 200 - 10 = -75, off the left edge.
				float move = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new MoveXModifier(2, move, move - mDoor1TextureRegion.getWidth() - 10));
				SuoniSingleton.getInstance().playAperturaPorta();
				// After opening, door1 stops taking touches and door2 starts; returning true
				// reports the press as handled.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			}
			// Any area other than door2 is tried as a petal; changeState returns false when it is
			// not one.
			if (pTouchArea != door2) {
				return changeState(pTouchArea);
			}

			if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}

		}
		return false;
	}

	private boolean changeState(ITouchArea pTouchArea) {
		for (int i = 0; i < petali.length; i++) {
			if (pTouchArea == petali[i]) {
				nextState(i);
				checkFinish();
				return true;
			}
		}
		return false;
	}

	private void nextState(int i) {
		// With two states the index alternates 0, 1, 0; numeroTotaleStati must not exceed the
		// length of sequenzaColori or the colour lookup goes out of range.
		if (stato[i] < numeroTotaleStati - 1) {
			stato[i]++;
		}
		else {
			stato[i] = 0;
		}
		petali[i].setColor(sequenzaColori[stato[i]]);
		SuoniSingleton.getInstance().playClickMetallico();
	}

	private boolean checkFinish() {
		// Once the solving call has set this, later calls skip the comparison and do not repeat
		// the effects.
		if (sequenza) {
			return true;
		}
		// Every petal is compared even after a mismatch; the result is true only if all nine equal
		// sequenzaCorretta.
		boolean finito = true;
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] != sequenzaCorretta[i]) {
				finito = false;
			}
		}
		if (finito) {
			SuoniSingleton.getInstance().playCampanelle();
			sequenza = true;
			// Fading and touch-area removal run on the update thread; each petal fades over 3
			// seconds and stops taking taps.
			core.runOnUpdateThread(new Runnable() {
				public void run() {
					for (int i = 0; i < petali.length; i++) {
						petali[i].registerEntityModifier(new FadeOutModifier(3));
						scene.unregisterTouchArea(petali[i]);
					}
				}
			});
		}
		return finito;
	}

	private void nextLevel() {
		// Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then
		// disposes this scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();

	}
}
