/*
 * Builds and runs a level where the player taps five of nine numbered tiles in a fixed order, then
 * watches a bomb count down and explode to reveal an exit door. load creates every sprite and
 * touch area. The scene-level onAreaTouched passes each press to changeState, which advances or
 * resets prossimo, the position in sequenzaCorretta. Completing the order sets finito and calls
 * bombaEsplosa, whose timer steps the tnt frames through contatore and then hides the puzzle and
 * makes door2 touchable. Touching door2 calls nextLevel, so load must run before run,
 * onAreaTouched or unload.
 */
package com.vallalor.gates.scene;

import static com.vallalor.gates.common.SceneManager.core;

import android.opengl.GLES20;
import android.os.CountDownTimer;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.color.Color;

public class Scene18 implements IOnAreaTouchListener, SaccaListener {
	/**
	 * This scene's number, passed to SaccaSingleton.initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 18;
	private Scene scene;

	private ITextureRegion mBackgroundTextureRegion;
	private ITextureRegion mDoor1TextureRegion;
	private ITextureRegion door2TR;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private BitmapTextureAtlas mDoor2TA;
	private Sprite door1;
	private Sprite door2;

	private TiledTextureRegion tntTR;
	private BitmapTextureAtlas tntTA;
	AnimatedSprite tnt;

	private Sprite mask;
	private ITextureRegion maskTR;
	private BitmapTextureAtlas maskTA;

	private static int numeroTotaleBottoni = 9;
	private static int numeroTotaleStati = 2;
	/**
	 * Asset names for the tiles: tile index i loads "(i+1).png", so index 0 shows 1.png and index
	 * 8 shows 9.png.
	 */
	private String[] numeriString = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private Sprite[] numeri = new Sprite[numeroTotaleBottoni];
	private ITextureRegion[] numeriTR = new ITextureRegion[numeroTotaleBottoni];
	private BitmapTextureAtlas[] numeriTA = new BitmapTextureAtlas[numeroTotaleBottoni];
	boolean stoccato;
	boolean s2toccato;
	boolean s3toccato;
	boolean s4toccato;
	boolean s5toccato;
	boolean s6toccato = false;
	/**
	 * Set once the full order has been tapped; from then on changeState ignores tiles and the
	 * scene listener lets door2 through.
	 */
	boolean finito;
	int spostamento = 0;
	/**
	 * Counts countdown ticks since the bomb was armed; values 0 to 3 pick what each tick does, and
	 * higher values do nothing.
	 */
	int contatore = 0;
	/**
	 * Countdown built by bombaEsplosa; unload cancels it so no further ticks act on a disposed
	 * scene.
	 */
	public CountDownTimer tempo = null;
	int durataTimer = 5000;
	/**
	 * Tile indices to tap in order, that is the tiles loaded from 3.png, 5.png, 9.png, 7.png and
	 * then 1.png.
	 */
	int[] sequenzaCorretta = new int[] { 2, 4, 8, 6, 0 };
	/**
	 * Index into sequenzaCorretta of the next tile expected; it stays below the array length until
	 * finito is set.
	 */
	int prossimo = 0;
	int[] stato = new int[numeroTotaleBottoni];

	/**
	 * Latest spin modifier per tile, kept so a wrong tap on that tile can unregister it.
	 */
	IEntityModifier[] modifierSegni = new IEntityModifier[numeroTotaleBottoni];
	IEntityModifier ieMod;
	int rotto = 0;
	Rectangle[] rect = new Rectangle[4];
	Color colore;


	@Override
	public void load() {
		// Resets puzzle and countdown state first, so a reloaded scene starts again from the first
		// tile of the order.
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The factory's base path is shared by later createFromAsset calls, so door.png, mask.png,
		// tnt.png and the tile images come from gfx/scene18/ until it is changed below.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene18/");

		try {
			// The background is a standalone bitmap texture opened straight from assets; if
			// opening fails the stack trace is printed and the scene goes on without a background.
			final ITexture backgroundTexture = new BitmapTexture(core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return core.getAssets().open("gfx/scene18/bg.png");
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

		mDoor1TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(150, 200, mDoor1TextureRegion, core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		maskTA = new BitmapTextureAtlas(core.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		maskTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(maskTA, core, "mask.png", 0, 0);
		maskTA.load();
		mask = new Sprite(0, 0, maskTR, core.getVertexBufferObjectManager());
		// The mask starts fully transparent above everything (z-index 10) and is faded in only
		// when the bomb goes off.
		mask.setAlpha(0);
		scene.attachChild(mask);
		mask.setZIndex(10);
		mask.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);



		tntTA = new BitmapTextureAtlas(core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		// The tnt sheet is cut into 3 columns by 1 row, giving frames 0 to 2 that the countdown
		// steps through.
		tntTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tntTA, core, "tnt.png", 0, 0, 3, 1);
		tntTA.load();

		tnt = new AnimatedSprite(150, 430, tntTR, core.getVertexBufferObjectManager());
		tnt.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(tnt);
		tnt.setZIndex(5);

		for (int i = 0; i < numeri.length; i++) {
			numeriTA[i] = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			numeriTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(numeriTA[i], core, numeriString[i] + ".png", 0, 0);
			numeriTA[i].load();
		}
		// Tiles form a 3 by 3 grid over door1, columns at x 155, 210, 275 and rows at y 200, 280,
		// 360, indexed left to right, top to bottom.
		numeri[0] = new Sprite(155, 200, numeriTR[0], core.getVertexBufferObjectManager());
		numeri[1] = new Sprite(210, 200, numeriTR[1], core.getVertexBufferObjectManager());
		numeri[2] = new Sprite(275, 200, numeriTR[2], core.getVertexBufferObjectManager());
		numeri[3] = new Sprite(155, 280, numeriTR[3], core.getVertexBufferObjectManager());
		numeri[4] = new Sprite(210, 280, numeriTR[4], core.getVertexBufferObjectManager());
		numeri[5] = new Sprite(275, 280, numeriTR[5], core.getVertexBufferObjectManager());
		numeri[6] = new Sprite(155, 360, numeriTR[6], core.getVertexBufferObjectManager());
		numeri[7] = new Sprite(210, 360, numeriTR[7], core.getVertexBufferObjectManager());
		numeri[8] = new Sprite(275, 360, numeriTR[8], core.getVertexBufferObjectManager());

		for (int i = 0; i < numeri.length; i++) {
			stato[i] = 0;
			numeri[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(numeri[i]);
			// The bag's reload and key are touch areas too; changeState ignores their touches.
			scene.registerTouchArea(numeri[i]);
			numeri[i].setZIndex(6);

		}
		// Switches the shared base path so portanera2.png is read from gfx/ rather than the scene
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TA = new BitmapTextureAtlas(core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TA, core, "portanera2.png", 0, 0);
		mDoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, maskTA, tntTA, mDoor2TA);
		SceneManager.unloadTexturesWith(scene, numeriTA);

		// door2 sits behind door1 (z-index 1) and is not registered as a touch area here, so its
		// own handler can fire only after the explosion registers it; on ACTION_DOWN it calls
		// nextLevel directly, and mGrabbed only lets the same gesture's MOVE and UP be reported as
		// handled.
		door2 = new Sprite(155, 200, door2TR, core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:

						mGrabbed = true;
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
			};
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);

		scene.attachChild(door2);

		// Binding on down and move keeps a pressed area receiving the rest of its gesture;
		// sortChildren applies the z-indices set above, drawing door2, door1, background, tnt,
		// tiles, then mask from back to front.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	private void init() {
		// Clears play progress: prossimo back to the first tile of the order, no countdown, no
		// ticks counted and finito false.
		rotto = 0;
		prossimo = 0;
		tempo = null;
		contatore=0;
		spostamento = 0;
		finito = false;
		stoccato = false;
		s2toccato = false;
		s3toccato = false;
		s4toccato = false;
		s5toccato = false;
		s6toccato = false;
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The countdown runs independently of the scene, so it is cancelled before the scene is
		// disposed.
		if (tempo != null) {
			tempo.cancel();
		}
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is acted on, and the method returns false in every case, so presses are
		// never reported as handled here.
		if (touchEvent.getAction() == touchEvent.ACTION_DOWN) {
			// Before the explosion every press, even on a non-tile area, goes to changeState;
			// after it only door2 reacts, playing footsteps before leaving.
			if (pTouchArea == door2 && finito) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
			else if (!finito) {
				changeState(pTouchArea);
			}
		}
		return false;
	}

	private void changeState(ITouchArea pTouchArea) {
		int n = -1;
		if (!finito) {
			// Maps the touched area to its tile index; any other area, or any press after finito,
			// leaves n at -1 and the method returns.
			for (int i = 0; i < numeri.length; i++) {
				if (pTouchArea == numeri[i]) {
					n = i;
				}
			}
		}
		if (n < 0) return;
		// A correct tile spins once (360 degrees in one second) and advances prossimo. A wrong
		// tile restarts the order without counting itself: after tapping indices 2 and 4, tapping
		// 2 again sets prossimo to 0, not 1.
		if (sequenzaCorretta[prossimo] == n) {
			SuoniSingleton.getInstance().playRuota();
			modifierSegni[n] = new RotationModifier(1, 0, 360);
			numeri[n].registerEntityModifier(modifierSegni[n]);
			prossimo++;
		}
		else {
			prossimo = 0;
			// Removes the spin modifier stored for the tile just tapped.
			numeri[n].unregisterEntityModifier(modifierSegni[n]);
		}
		// Reaching 5 means all five taps matched; finito then blocks tile input, so
		// sequenzaCorretta is never read at index 5.
		if (prossimo == sequenzaCorretta.length) {
			finito = true;
			bombaEsplosa();
		}
	}

	private void bombaEsplosa() {

		// The CountDownTimer is created and started on the Android UI thread through
		// runOnUiThread.
		core.runOnUiThread(new Runnable() {
			public void run() {
				
				// Seven seconds with one-second ticks, the first tick arriving at start. Only
				// contatore 0 to 3 have effects: frames 0, 1, 2 at about 0, 1 and 2 seconds, then
				// the explosion at about 3 seconds. onFinish does nothing.
				tempo = new CountDownTimer(7000, 1000) {
					@Override
					public void onFinish() {
					}

					@Override
					public void onTick(long millisUntilFinished) {
						if (contatore == 0) {
							tnt.setCurrentTileIndex(0);
							SuoniSingleton.getInstance().playTickBomba();
						}
						else if (contatore == 1) {
							tnt.setCurrentTileIndex(1);

							SuoniSingleton.getInstance().playTickBomba();
						}
						else if (contatore == 2) {
							tnt.setCurrentTileIndex(2);

							SuoniSingleton.getInstance().playTickBomba();
						}
						else if (contatore == 3) {
							SuoniSingleton.getInstance().playBomba();
							// Entity changes are posted to the engine's update thread: tnt and
							// tiles vanish, the mask fades in over 0.1 second, and door2 becomes a
							// touch area so the exit can be taken.
							core.runOnUpdateThread(new Runnable() {
								public void run() {
									tnt.setAlpha(0);
									mask.registerEntityModifier(new FadeInModifier(.1f));

									for (int i = 0; i < numeri.length; i++) {
										numeri[i].setAlpha(0);
									}
									door1.setAlpha(0);
									scene.registerTouchArea(door2);
									scene.unregisterTouchArea(door1);
								}
							});
						}
						contatore++;
					}
				};
				tempo.start();

			}
		});
	}

	private void nextLevel() {
		// Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then
		// unload cancels the timer and disposes this scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();

	}
}
