/*
 * Builds an AndEngine puzzle scene with six draggable pieces, each of which must be dropped near a
 * fixed target in a fixed order, followed by a tap sequence that opens the exit. load() creates
 * every sprite and its touch handler, and each piece drop calls verificaCollisione and then
 * checkfinito. Three shared fields move the scene forward: spostamento counts pieces placed,
 * finito marks that all are placed, and rotto counts taps on ombra. Placing all six reveals ombra,
 * three taps crack it, a fourth fades it and enables door1, and door1 enables door2, whose tap
 * calls nextLevel. run() only returns the scene, so load() must come first.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

public class Scene14 implements SaccaListener {
	/**
	 * Scene number used to build the asset folder path, so "gfx/scene" + 14 + "/" gives
	 * "gfx/scene14/". It is also passed to SaccaSingleton, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 14;
	// ------------------------------------------
	// VARIABLES
	// ------------------------------------------
	int durataTimer = 5000;
	/**
	 * Built fresh on each load(); every sprite, touch area and texture hand-off is bound to it,
	 * and unload() disposes it.
	 */
	private Scene scene;
	IUpdateHandler collisioneHandler;
	// texture
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mAsciaTextureAtlas;
	private ITextureRegion mAsciaTextureRegion;
	private BitmapTextureAtlas mAscia1TextureAtlas;
	private ITextureRegion mAscia1TextureRegion;
	private BitmapTextureAtlas mScudoTextureAtlas;
	private ITextureRegion mScudoTextureRegion;
	private BitmapTextureAtlas mSTA;
	private ITextureRegion mSTR;
	private BitmapTextureAtlas mSpecchioTA;
	private ITextureRegion mSpecchioTR;
	private BitmapTextureAtlas mpaloTA;
	private ITextureRegion mPaloTR;
	private BitmapTextureAtlas mOmbraTA;
	private ITextureRegion mOmbraTR;
	private BitmapTextureAtlas mS2TA;
	private ITextureRegion mS2TR;
	private BitmapTextureAtlas mS3TA;
	private ITextureRegion mS3TR;
	private BitmapTextureAtlas mS4TA;
	private ITextureRegion mS4TR;
	private BitmapTextureAtlas mS5TA;
	private ITextureRegion mS5TR;
	private BitmapTextureAtlas mS6TA;
	private ITextureRegion mS6TR;
	// sprites
	private Sprite door1;
	private Sprite ascia1;
	private Sprite ascia;
	private Sprite scudo;
	private Sprite s;
	private Sprite ombra;
	private Sprite s2;
	private Sprite s3;
	private Sprite s4;
	private Sprite s5;
	private Sprite s6;
	private Sprite specchio;
	private Sprite palo;
	private Sprite m1;
	private BitmapTextureAtlas m1TA;
	private ITextureRegion m1TR;
	private Sprite m2;
	private BitmapTextureAtlas m2TA;
	private ITextureRegion m2TR;
	private Sprite m3;
	private BitmapTextureAtlas m3TA;
	private ITextureRegion m3TR;
	private Sprite m4;
	private BitmapTextureAtlas m4TA;
	private ITextureRegion m4TR;
	private Sprite m5;
	private BitmapTextureAtlas m5TA;
	private ITextureRegion m5TR;
	private Sprite m6;
	private BitmapTextureAtlas m6TA;
	private ITextureRegion m6TR;
	private Sprite crack;
	private BitmapTextureAtlas crackTA;
	private ITextureRegion crackTR;
	private Sprite door2;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	/**
	 * Last color returned by changecolor, shared by changecolor and stars and overwritten on every
	 * call.
	 */
	Color colore;
	boolean stoccato;
	boolean s2toccato;
	boolean s3toccato;
	boolean s4toccato;
	boolean s5toccato;
	boolean s6toccato = false;
	/**
	 * Number of pieces placed so far, from 0 to 6. It also selects the only piece
	 * verificaCollisione will accept next, because piece i snaps only while spostamento equals i.
	 */
	int spostamento = 0;
	/**
	 * Set only when spostamento reaches 6 in checkfinito; the door1 and ombra handlers read it
	 * before reacting to taps.
	 */
	boolean finito;
	/**
	 * Taps on ombra after finito. Values 1 and 2 raise crack's alpha, 3 arms the final tap, and
	 * the final tap makes it 4, after which neither branch in ombra's handler matches.
	 */
	int rotto = 0;
	/**
	 * Snap targets, where index i belongs to the i-th piece (s, s2 ... s6); for example, s snaps
	 * to (220, 146) and s6 to (345, 170). The array is paired with posizioneInizialeRY, so both
	 * must keep six entries in the same order.
	 */
	int[] posizioneInizialeRX = { 220, 265, 260, 295, 112, 345 };
	int[] posizioneInizialeRY = { 146, 220, 276, 277, 161, 170 };
	/**
	 * Half-width of the open window checkOK accepts on each axis. With 15, a target x of 220
	 * accepts any x strictly between 205 and 235.
	 */
	int deltaX = 15;
	int deltaY = 15;

	// ------------------------------------------
	// INIT
	// ------------------------------------------
	private void init() {
		// Resets all progress so that a second load() of the same instance starts with no placed
		// pieces and an uncracked shadow.
		rotto = 0;
		spostamento = 0;
		finito = false;
		stoccato = false;
		s2toccato = false;
		s3toccato = false;
		s4toccato = false;
		s5toccato = false;
		s6toccato = false;
	}

	// ------------------------------------------
	// LOAD
	// ------------------------------------------
	@Override
	public void load() {
		// Progress fields are cleared before any handler that reads them is created below.
		init();
		// A new Scene is created each time, so sprites from an earlier load are not reused.
		scene = new Scene();
		// inizializza la sacca nella scena
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// --------------------------------------------
		// background
		// --------------------------------------------
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene" + NUM_SCENA + "/");
		// The background is read through its own IInputStreamOpener with the full asset path, so
		// it does not depend on the factory base path. If the file cannot be opened, the stack
		// trace is printed and the scene continues with no background sprite.
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene" + NUM_SCENA + "/bg.png");
				}
			});
			backgroundTexture.load();
			// Hands the background texture to SceneManager together with the scene, as is done for
			// all the atlases near the end of load().
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite sfondo = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(sfondo);
			// Z-index 3 puts the background above both doors (2 and 1) and below the interactive
			// sprites (5 to 9) once sortChildren() runs at the end of load().
			sfondo.setZIndex(3);
		} catch (IOException eIO) {
			eIO.printStackTrace();
		}
		// --------------------------------------------
		// door1
		// --------------------------------------------
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Every sprite below follows the same steps: create an atlas, place the PNG at (0, 0)
		// using the current base path, load the atlas, then build the sprite. The image must fit
		// inside the atlas size given in the constructor.
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		// door1 has no touch area at first; ombra's final tap registers it, so this handler runs
		// only after finito is already true.
		door1 = new Sprite(150, 125, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Returning true on down consumes the gesture, and mGrabbed then lets the
					// matching MOVE and UP events be consumed until release.
					mGrabbed = true;
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// The starting x centers the region's width within 480 and shifts it 5 to
						// the left. For example, a 200-wide region gives px = (480 - 200) / 2 - 5
						// = 135, and the 2-second MoveXModifier carries it to 135 - 200 = -65.
						float px = ((480f - mDoor1TextureRegion.getWidth()) / 2) - 5;
						door1.registerEntityModifier(new MoveXModifier(2f, px, px - mDoor1TextureRegion.getWidth()));
						// door2 becomes touchable at the moment door1 starts sliding, not when the
						// slide ends. Unregistering door1 keeps the slide from being started
						// twice.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		// --------------------------------------------
		// ascia
		// --------------------------------------------
		this.mAsciaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		this.mAsciaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAsciaTextureAtlas, SceneManager.core, "ascia.png", 0, 0);
		this.mAsciaTextureAtlas.load();
		// ascia, ascia1 and scudo can be dragged freely but take no part in the puzzle, because
		// their release calls neither verificaCollisione nor checkfinito.
		ascia = new Sprite(20, 20, mAsciaTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// The sprite is enlarged by half while held and restored to scale 1 on
					// release.
					this.setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						// Centers the sprite under the finger; a touch at (240, 200) on a 64 by
						// 128 sprite moves its top-left corner to (208, 136).
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - ascia.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						this.setScale(1f);
						return true;
					}
					break;
				}
				return false;
			}
		};
		ascia.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ascia);
		scene.registerTouchArea(ascia);
		// Z-index 8 keeps the loose items above the pieces (7) and below crack (9).
		ascia.setZIndex(8);
		// --------------------------------------------
		// ascia1
		// --------------------------------------------
		this.mAscia1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		this.mAscia1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAscia1TextureAtlas, SceneManager.core, "ascia1.png", 0, 0);
		this.mAscia1TextureAtlas.load();
		ascia1 = new Sprite(380, 40, mAscia1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - ascia1.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						this.setScale(1f);
						return true;
					}
					break;
				}
				return false;
			}
		};
		ascia1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ascia1);
		scene.registerTouchArea(ascia1);
		ascia1.setZIndex(8);
		// --------------------------------------------
		// scudo
		// --------------------------------------------
		this.mScudoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mScudoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mScudoTextureAtlas, SceneManager.core, "scudo.png", 0, 0);
		this.mScudoTextureAtlas.load();
		scudo = new Sprite(380, 420, mScudoTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - scudo.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						this.setScale(1f);
						return true;
					}
					break;
				}
				return false;
			}
		};
		scudo.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(scudo);
		scene.registerTouchArea(scudo);
		scudo.setZIndex(8);
		// --------------------------------------------
		// ombra
		// --------------------------------------------
		this.mOmbraTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		this.mOmbraTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mOmbraTA, SceneManager.core, "ombra.png", 0, 0);
		this.mOmbraTA.load();
		// ombra starts invisible (alpha 0) and without a touch area; checkfinito makes it visible
		// and touchable.
		ombra = new Sprite(100, 140, mOmbraTR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Darkens on every down and is not set back to white anywhere in this handler.
					this.setColor(0.5f, 0.5f, 0.5f);
					// Each of the first three taps after finito plays the glass sound, emits stars
					// colored by changecolor(rotto) (pink, red, then yellow) and raises rotto.
					// crack goes to half alpha after the first tap and to full after the second.
					// The rotto < 3 test keeps this branch from running a fourth time.
					if (finito && rotto < 3) {
						SuoniSingleton.getInstance().playVetro();
						stars(this.getWidth() / 2, this.getHeight() / 2, ombra, rotto, 8, 100, 300);
						rotto++;
						if (rotto == 1) {
							crack.setAlpha(0.5f);
						}
						if (rotto == 2) {
							crack.setAlpha(1f);
						}
						return true;
					}
					// Reached on the tap after rotto became 3. It fades specchio and ombra over
					// one second, emits stars in the case-6 color, hides crack, and moves rotto to
					// 4 so this branch cannot fire again. It then swaps the touch area from ombra
					// to door1.
					if (rotto == 3) {
						SuoniSingleton.getInstance().playCampanelle();
						specchio.registerEntityModifier(new FadeOutModifier(1f));
						ombra.registerEntityModifier(new FadeOutModifier(1f));
						stars(200, 200, ombra, 6, 8, 100, 300);
						crack.setAlpha(0f);
						rotto++;
						scene.unregisterTouchArea(ombra);
						scene.registerTouchArea(door1);
					}
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		ombra.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ombra);
		// Using alpha 0 rather than detaching keeps ombra in the z-sorted child list, so
		// checkfinito only has to raise its alpha.
		ombra.setAlpha(0f);
		ombra.setZIndex(7);
		// --------------------------------------------
		// s1
		// --------------------------------------------
		this.mSTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mSTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mSTA, SceneManager.core, "s1.png", 0, 0);
		this.mSTA.load();
		// s is the first of the six pieces. Each piece is dragged centered under the finger and,
		// on release, checked by verificaCollisione and then checkfinito, in that order, so a snap
		// that brings spostamento to 6 is acted on in the same release.
		s = new Sprite(380, 420, mSTR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s);
		// Only registered sprites receive onAreaTouched; ombra, specchio, palo, door1 and door2
		// are not registered at this point in load().
		scene.registerTouchArea(s);
		s.setZIndex(7);
		// --------------------------------------------
		// specchio
		// --------------------------------------------
		this.mSpecchioTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.mSpecchioTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mSpecchioTA, SceneManager.core, "specchio.png", 0, 0);
		this.mSpecchioTA.load();
		// specchio sits at (70, 70) at z 5, the same position as crack, which is drawn over it at
		// z 9. Its handler only darkens it, and it fades together with ombra on the final tap.
		specchio = new Sprite(70, 70, mSpecchioTR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					this.setColor(0.5f, 0.5f, 0.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		specchio.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(specchio);
		specchio.setZIndex(5);
		// --------------------------------------------
		// palo
		// --------------------------------------------
		this.mpaloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.mPaloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mpaloTA, SceneManager.core, "palo.png", 0, 0);
		this.mpaloTA.load();
		// palo has no touch handler; checkfinito fades it and anchors the particle effect on it.
		palo = new Sprite(100, 100, mPaloTR, SceneManager.core.getVertexBufferObjectManager());
		palo.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(palo);
		palo.setZIndex(6);
		// --------------------------------------------
		// s2
		// --------------------------------------------
		this.mS2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		this.mS2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mS2TA, SceneManager.core, "s2.png", 0, 0);
		this.mS2TA.load();
		s2 = new Sprite(20, 20, mS2TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// s2 alone darkens on down. s2 through s6 all reset to white on release, so s3
					// to s6 simply keep their default white.
					this.setColor(0.5f, 0.5f, 0.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						this.setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s2);
		scene.registerTouchArea(s2);
		s2.setZIndex(7);
		// --------------------------------------------
		// s3
		// --------------------------------------------
		this.mS3TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		this.mS3TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mS3TA, SceneManager.core, "s3.png", 0, 0);
		this.mS3TA.load();
		s3 = new Sprite(20, 220, mS3TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						this.setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s3);
		scene.registerTouchArea(s3);
		s3.setZIndex(7);
		// --------------------------------------------
		// s4
		// --------------------------------------------
		this.mS4TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		this.mS4TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mS4TA, SceneManager.core, "s4.png", 0, 0);
		this.mS4TA.load();
		s4 = new Sprite(370, 40, mS4TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						this.setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s4);
		scene.registerTouchArea(s4);
		s4.setZIndex(7);
		// --------------------------------------------
		// s5
		// --------------------------------------------
		this.mS5TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 64, TextureOptions.BILINEAR);
		this.mS5TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mS5TA, SceneManager.core, "s5.png", 0, 0);
		this.mS5TA.load();
		s5 = new Sprite(350, 420, mS5TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						this.setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s5);
		scene.registerTouchArea(s5);
		// s5 uses z 6, one below the other pieces, so it is drawn beneath them where they overlap.
		s5.setZIndex(6);
		// --------------------------------------------
		// s6
		// --------------------------------------------
		this.mS6TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 64, TextureOptions.BILINEAR);
		this.mS6TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mS6TA, SceneManager.core, "s6.png", 0, 0);
		this.mS6TA.load();
		s6 = new Sprite(30, 420, mS6TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						this.setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		s6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s6);
		scene.registerTouchArea(s6);
		s6.setZIndex(7);
		// --------------------------------------------
		// m1
		// --------------------------------------------
		this.m1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m1TA, SceneManager.core, "1.png", 0, 0);
		this.m1TA.load();
		// m1 to m6 are non-interactive markers, one per piece; verificaCollisione animates marker
		// i when piece i snaps.
		m1 = new Sprite(240, 490, m1TR, SceneManager.core.getVertexBufferObjectManager());
		m1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m1);
		m1.setZIndex(7);
		// --------------------------------------------
		// m2
		// --------------------------------------------
		this.m2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m2TA, SceneManager.core, "2.png", 0, 0);
		this.m2TA.load();
		m2 = new Sprite(240, 530, m2TR, SceneManager.core.getVertexBufferObjectManager());
		m2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m2);
		m2.setZIndex(7);
		// --------------------------------------------
		// m3
		// --------------------------------------------
		this.m3TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m3TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m3TA, SceneManager.core, "3.png", 0, 0);
		this.m3TA.load();
		m3 = new Sprite(190, 570, m3TR, SceneManager.core.getVertexBufferObjectManager());
		m3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m3);
		m3.setZIndex(7);
		// --------------------------------------------
		// m4
		// --------------------------------------------
		this.m4TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m4TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m4TA, SceneManager.core, "4.png", 0, 0);
		this.m4TA.load();
		m4 = new Sprite(324, 570, m4TR, SceneManager.core.getVertexBufferObjectManager());
		m4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m4);
		m4.setZIndex(7);
		// --------------------------------------------
		// m5
		// --------------------------------------------
		this.m5TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m5TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m5TA, SceneManager.core, "5.png", 0, 0);
		this.m5TA.load();
		m5 = new Sprite(180, 490, m5TR, SceneManager.core.getVertexBufferObjectManager());
		m5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m5);
		m5.setZIndex(7);
		// --------------------------------------------
		// m6
		// --------------------------------------------
		this.m6TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		this.m6TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.m6TA, SceneManager.core, "6.png", 0, 0);
		this.m6TA.load();
		m6 = new Sprite(324, 490, m6TR, SceneManager.core.getVertexBufferObjectManager());
		m6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m6);
		m6.setZIndex(7);
		// --------------------------------------------
		// crack
		// --------------------------------------------
		this.crackTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.crackTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.crackTA, SceneManager.core, "crack.png", 0, 0);
		this.crackTA.load();
		// crack shares specchio's position (70, 70), sits on top at z 9 and stays invisible until
		// ombra's taps raise its alpha.
		crack = new Sprite(70, 70, crackTR, SceneManager.core.getVertexBufferObjectManager());
		crack.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(crack);
		crack.setZIndex(9);
		crack.setAlpha(0f);
		// --------------------------------------------
		// door2
		// --------------------------------------------
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The base path was just switched to "gfx/", so portanera2.png is read from that folder.
		// The path is static on the factory and stays set after load() returns, so any later
		// createFromAsset call depends on whichever base path was set last.
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		this.mdoor2TA.load();
		// Every atlas built in load() is handed to SceneManager together with the scene, alongside
		// the background handled earlier. A new atlas belongs in this list so that it is handled
		// the same way.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mAsciaTextureAtlas, mAscia1TextureAtlas, mScudoTextureAtlas,
				mOmbraTA, mSTA, mSpecchioTA, mpaloTA, mS2TA, mS3TA, mS4TA, mS5TA, mS6TA, m1TA, m2TA, m3TA, m4TA, m5TA, m6TA,
				crackTA, mdoor2TA);

		// door2 lies under door1 (z 1 against 2) and gets its touch area only when door1 is tapped
		// after finito. A down on door2 plays the playPassi sound and calls nextLevel.
		door2 = new Sprite(155, 120, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
					break;
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Here the z-index is set before attaching, unlike the other sprites; either order works
		// because sortChildren() applies every z-index at once.
		door2.setZIndex(1);
		scene.attachChild(door2);
		// le classi in ascolto per il Touch Event: gli sprite e tutti i figli..
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// ordina gli sprite in entità per zorder
		scene.sortChildren();
		// Binding on move as well as on down keeps a dragged piece receiving its MOVE events even
		// when the finger moves faster than the sprite follows.
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Does nothing until spostamento is 6. It then sets finito and fades palo, the six pieces and
	 * the six markers over one second. Finally it makes ombra visible and touchable, which starts
	 * the tap phase.
	 */
	private void checkfinito() {
		// Exact equality is enough because the case for index 5 is the last place
		// verificaCollisione increments spostamento.
		if (spostamento == 6) {
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();
			ParticlesSingleton.getInstance().fineScheletro(130, 150, 80, palo, 8);
			palo.registerEntityModifier(new FadeOutModifier(1f));
			ombra.setAlpha(1f);
			s.registerEntityModifier(new FadeOutModifier(1f));
			s2.registerEntityModifier(new FadeOutModifier(1f));
			s3.registerEntityModifier(new FadeOutModifier(1f));
			s4.registerEntityModifier(new FadeOutModifier(1f));
			s5.registerEntityModifier(new FadeOutModifier(1f));
			s6.registerEntityModifier(new FadeOutModifier(1f));
			m1.registerEntityModifier(new FadeOutModifier(1f));
			m2.registerEntityModifier(new FadeOutModifier(1f));
			m3.registerEntityModifier(new FadeOutModifier(1f));
			m4.registerEntityModifier(new FadeOutModifier(1f));
			m5.registerEntityModifier(new FadeOutModifier(1f));
			m6.registerEntityModifier(new FadeOutModifier(1f));
			scene.registerTouchArea(ombra);
		}
	}

	/**
	 * The six checks run in sequence within one call, and each is gated on spostamento equalling
	 * its index, so pieces must be placed in order. For example, s2 dropped on its target before s
	 * is placed stays loose. If a later piece already rests on its target, it snaps in the same
	 * call, right after the earlier piece raises spostamento.
	 */
	private void verificaCollisione() {
		if (checkOK(s, posizioneInizialeRX[0], posizioneInizialeRY[0]) && spostamento == 0) {
			// The stars use the spostamento value from before the increment, which is the same
			// index used for the marker color.
			stars(s.getX(), s.getY(), s.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			// The marker changes from white to changecolor(index) over two seconds, then scales
			// from 1 to 2 and back over two seconds each, six seconds in all. For s, index 0 gives
			// pink.
			m1.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			// Snapping sets the exact target position, then removing the touch area locks the
			// piece so it cannot be dragged off.
			s.setPosition(posizioneInizialeRX[0], posizioneInizialeRY[0]);
			scene.unregisterTouchArea(s);
		}
		if (checkOK(s2, posizioneInizialeRX[1], posizioneInizialeRY[1]) && spostamento == 1) {
			stars(s2.getX(), s2.getY(), s2.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			m2.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			s2.setPosition(posizioneInizialeRX[1], posizioneInizialeRY[1]);
			scene.unregisterTouchArea(s2);
		}
		if (checkOK(s3, posizioneInizialeRX[2], posizioneInizialeRY[2]) && spostamento == 2) {
			stars(s3.getX(), s3.getY(), s3.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			m3.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			s3.setPosition(posizioneInizialeRX[2], posizioneInizialeRY[2]);
			scene.unregisterTouchArea(s3);
		}
		if (checkOK(s4, posizioneInizialeRX[3], posizioneInizialeRY[3]) && spostamento == 3) {
			stars(s4.getX(), s4.getY(), s4.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			m4.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			s4.setPosition(posizioneInizialeRX[3], posizioneInizialeRY[3]);
			scene.unregisterTouchArea(s4);
		}
		if (checkOK(s5, posizioneInizialeRX[4], posizioneInizialeRY[4]) && spostamento == 4) {
			stars(s5.getX(), s5.getY(), s5.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			m5.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			s5.setPosition(posizioneInizialeRX[4], posizioneInizialeRY[4]);
			scene.unregisterTouchArea(s5);
		}
		if (checkOK(s6, posizioneInizialeRX[5], posizioneInizialeRY[5]) && spostamento == 5) {
			stars(s6.getX(), s6.getY(), s6.getParent(), spostamento, 8, 30, 30);
			SuoniSingleton.getInstance().playAggancio();
			m6.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2f, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2f, 1, 2), new ScaleModifier(2f, 2, 1)));
			spostamento++;
			s6.setPosition(posizioneInizialeRX[5], posizioneInizialeRY[5]);
			scene.unregisterTouchArea(s6);
		}
	}

	/**
	 * True only when both coordinates lie strictly inside target ± delta, measured at the sprite's
	 * top-left corner rather than its center. For example, target (220, 146) accepts (230, 140)
	 * but rejects (235, 140), because 235 < 235 fails.
	 */
	private boolean checkOK(Sprite sprite, int x, int y) {
		if ((sprite.getX() > (x - deltaX)) && (sprite.getX() < (x + deltaX)) && (sprite.getY() > (y - deltaY)) && (sprite.getY() < (y + deltaY)))
			return true;
		return false;
	}

	/**
	 * Maps 0 to 6 to a color, allocating a new Color on each call and storing it in colore. Cases
	 * 0 to 5 copy predefined Color constants, while case 6 uses explicit components. Any other
	 * value leaves colore unchanged and returns it, which is null before the first call.
	 */
	private Color changecolor(int c) {
		switch (c) {
		case 0:
			colore = new Color(Color.PINK);
			break;
		case 1:
			colore = new Color(Color.RED);
			break;
		case 2:
			colore = new Color(Color.YELLOW);
			break;
		case 3:
			colore = new Color(Color.GREEN);
			break;
		case 4:
			colore = new Color(Color.CYAN);
			break;
		case 5:
			colore = new Color(Color.WHITE);
			break;
		case 6:
			colore = new Color(0.8039216f, 0.84313726f, 0.88235295f);
			break;
		}
		return colore;
	}

	/**
	 * Resolves the color for rottura through changecolor, then forwards the position, entity,
	 * color and remaining arguments, together with the scene, to ParticlesSingleton.stars2. Snaps
	 * pass 8, 30, 30 and ombra taps pass 8, 100, 300.
	 */
	private void stars(float px, float py, IEntity entity, int rottura, float gravity, float raggio, int quantita) {
		colore = changecolor(rottura);
		ParticlesSingleton.getInstance().stars2(px, py, entity, colore, gravity, raggio, quantita, scene, 8);
	}

	// ------------------------------------------
	// RUN
	// ------------------------------------------
	@Override
	public Scene run() {
		// Returns whatever load() last built, which is null if load() has not run.
		return scene;
	}

	// ------------------------------------------
	// UNLOAD
	// ------------------------------------------
	@Override
	public void unload() {
		// Removes scudo's touch area, then disposes the scene; the isDisposed check keeps
		// dispose() from running on a scene that is already disposed.
		scene.unregisterTouchArea(scudo);
		if (!scene.isDisposed())
			scene.dispose();
	}

	/**
	 * Runs from door2's down handler. loadScene and setNextLevel both receive this scene's number,
	 * and unload() runs last, after both calls.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
