/*
 * A code-entry puzzle scene with a bomb. Four objects spin back and forth without end, and tapping
 * the button under each object steps a digit from 0 to 9. When every digit equals that object's
 * turn count, the buttons stop taking touches. A countdown timer then runs the bomb sprite through
 * two ticks and an explosion, which fades the puzzle away and makes door2 tappable. Tapping door2
 * afterwards hands this scene's number to SceneManager.loadScene and Utility.setNextLevel. load()
 * builds everything and must run before run() returns the scene; init() resets the state so a
 * reload starts fresh.
 */
package com.vallalor.gates.scene;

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
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

public class Scene31 implements SaccaListener, IOnAreaTouchListener {

	/**
	 * This scene's number, passed to initSacca, loadScene and setNextLevel.
	 */
	private static int NUM_SCENA = 31;

	Scene scene;

	/**
	 * Index i of bottoni, oggetti, oggettiBotton and numeriTasti all refer to the same
	 * object/button pair.
	 */
	private Text[] bottoni = new Text[4];
	Sprite[] oggetti = new Sprite[4];
	Sprite[] oggettiBotton = new Sprite[4];
	ITextureRegion[] oggettiTR = new ITextureRegion[4];
	private BitmapTextureAtlas[] oggettiTA = new BitmapTextureAtlas[4];

	ITextureRegion[] oggettiButtonTR = new ITextureRegion[4];
	private BitmapTextureAtlas[] oggettiButtonTA = new BitmapTextureAtlas[4];

	private Font mFont;

	public CountDownTimer tempo = null;
	int contatore = 0;
	boolean finito = false;
	int durataTimer = 5000;

	private ITextureRegion mBackgroundTextureRegion;

	Sprite bg1;
	private BitmapTextureAtlas bg1TA;
	private ITextureRegion bg1TR;

	AnimatedSprite tnt;
	private BitmapTextureAtlas tntTA;
	private TiledTextureRegion tntTR;

	Sprite door1;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;

	Sprite door2;
	private ITextureRegion mdoor2TR;
	private BitmapTextureAtlas mdoor2TA;

	IEntityModifier ieMod;

	/**
	 * Top-left positions of the four spinning objects, with x and y paired by index.
	 */
	int[] posizioneX = { 205, 0, 300, 120 };
	int[] posizioneY = { 70, 70, 200, 195 };

	/**
	 * Button positions; the x values also place the digit texts, shifted by textOffsetX, all on
	 * the shared row posizioneTestoY.
	 */
	int[] posizioneBottoniX = { 251, 72, 350, 170 };
	int[] posizioneBottoniY = { 193, 202, 295, 303 };

	int posizioneTestoY = 375;
	int textOffsetX = 25;
	
	// number of turns of each object per rotation; also the code to enter on the buttons
	int[] numeroRotazioni = { 6, 4, 9, 3 };
	/**
	 * Seconds for each half of a spin cycle, e.g. object 0 turns 6*360 = 2160 degrees forward over
	 * 20 s, then back over another 20 s.
	 */
	int[] tempoRotazione = { 20, 10, 12, 6 };
	
	/**
	 * Current digit on each button, kept in 0..9 by the modulo in onAreaTouched.
	 */
	int[] numeriTasti = { 0, 0, 0, 0 };

	/**
	 * Resets the solved flag, the timer tick counter and the digits, so a scene loaded again does
	 * not start solved or mid-countdown.
	 */
	private void init() {
		finito = false;
		contatore = 0;
		for (int i = 0; i < numeriTasti.length; i++)
			numeriTasti[i] = 0;
	}

	@Override
	public void load() {

		// Must run before the loop below, because each digit Text is created from numeriTasti.
		init();

		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The relative asset names below resolve under this folder until the base path is switched
		// before door2; the background opens its full asset path directly instead.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene31/");

		try {
			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene31/bg.png");
						}
					});

			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			final Sprite scenesprite = new Sprite(0, 0, this.mBackgroundTextureRegion,
					SceneManager.core .getVertexBufferObjectManager());
			scene.attachChild(scenesprite);
			// Z indexes set throughout load() only take effect at the sortChildren call at the
			// end.
			scenesprite.setZIndex(1);
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// init porta
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,
				SceneManager.core, "door1.png", 0, 0);
		this.mDoor1TextureAtlas.load();

		// init bg1
		this.bg1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.bg1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bg1TA, SceneManager.core, "mask.png", 0, 0);
		this.bg1TA.load();
		// The mask covers the puzzle after the explosion; it stays hidden until then, and z 10
		// puts it above every other sprite.
		bg1 = new Sprite(0, 100, this.bg1TR, SceneManager.core.getVertexBufferObjectManager());
		bg1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bg1);
		bg1.setVisible(false);
		bg1.setZIndex(10);

		// init tnt
		this.tntTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 722, 170, TextureOptions.BILINEAR);
		// tnt.png is cut into 2 columns by 1 row; the timer shows tile 0 on its first tick and
		// tile 1 on its second.
		this.tntTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.tntTA, SceneManager.core, "tnt.png",
				0, 0, 2, 1); // 2x1
		this.tntTA.load();
		tnt = new AnimatedSprite(80, 435, tntTR, SceneManager.core.getVertexBufferObjectManager());
		tnt.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(tnt);
		tnt.setZIndex(7);

		// init font
		BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		// 48 px antialiased font; the -1 colour argument is passed as is.
		this.mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(), mFontTexture,
				SceneManager.core.getAssets(), "P.TTF", 48, true, -1);
		this.mFont.load();
		SceneManager.unloadTexturesWith(scene, mFontTexture);

		for (int i = 0; i < oggetti.length; i++) {

			// objects
			this.oggettiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);
			// Objects load from 1.png..4.png and their buttons from 1a.png..4a.png, using i + 1.
			this.oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.oggettiTA[i],
					SceneManager.core, (i + 1) + ".png", 0, 0);
			this.oggettiTA[i].load();

			// buttons
			this.oggettiButtonTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);
			this.oggettiButtonTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.oggettiButtonTA[i],
					SceneManager.core, (i + 1) + "a.png", 0, 0);
			this.oggettiButtonTA[i].load();

			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i], this.oggettiTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setZIndex(6);
			
			// The centre is in the sprite's local coordinates, so each object rotates about its
			// own middle.
			float xCenter = oggetti[i].getWidth() / 2;
			float yCenter = oggetti[i].getHeight() / 2;
			
			IEntityModifier[] ieMod = new IEntityModifier[2];					
			// The first modifier turns from 0 to numeroRotazioni[i] full turns and the second
			// turns back; the loop repeats this pair without end, so the object never leaves its
			// start angle for good.
			ieMod[0] = new RotationAtModifier(tempoRotazione[i], 0, numeroRotazioni[i] * 360, xCenter, yCenter);
			ieMod[1] = new RotationAtModifier(tempoRotazione[i], numeroRotazioni[i] * 360, 0, xCenter, yCenter);					
			SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(ieMod);					
			LoopEntityModifier loopEntityModifier = new LoopEntityModifier(sequenceEntityModifier);					
			oggetti[i].registerEntityModifier(loopEntityModifier);
			
			scene.attachChild(oggetti[i]);

			oggettiBotton[i] = new Sprite(posizioneBottoniX[i], posizioneBottoniY[i], this.oggettiButtonTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			oggettiBotton[i].setZIndex(5);
			scene.attachChild(oggettiBotton[i]);

			// The digit text starts at 0 after init(), e.g. button 0 text sits at x 251 + 25 =
			// 276, y 375.
			bottoni[i] = new Text(posizioneBottoniX[i] + textOffsetX, posizioneTestoY, this.mFont, "" + numeriTasti[i],
					new TextOptions(HorizontalAlign.CENTER),
					SceneManager.core.getVertexBufferObjectManager());
			bottoni[i].setZIndex(6);
			bottoni[i].setColor(Color.WHITE);
			scene.attachChild(bottoni[i]);
			// Only the button sprites become touch areas; the digit texts do not receive taps.
			scene.registerTouchArea(oggettiBotton[i]);
		}

		this.door1 = new Sprite(130, 180, this.mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);
		scene.setOnAreaTouchListener(this);

		// init porta 2 (l'altra)
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0,
				0);
		this.mdoor2TA.load();
		// The atlases are handed to SceneManager.unloadTexturesWith together with the scene.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, bg1TA, tntTA, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, oggettiTA);
		SceneManager.unloadTexturesWith(scene, oggettiButtonTA);

		// door2 is not a touch area yet; it is registered only after the explosion, so earlier
		// taps on it never reach onAreaTouched.
		this.door2 = new Sprite(150, 200, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}

	@Override
	public void unload() {
		// tempo stays null unless the puzzle was solved, so there is only a timer to cancel in
		// that case.
		if (tempo != null) tempo.cancel();
	}

	@Override
	public Scene run() {
		return scene;
	}


	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		
		// Only action-up events count, so each tap changes a digit once; down and move events fall
		// through and return false. A door2 tap is matched on the first pass of the loop, because
		// it never equals a button.
		for (int i = 0; i < oggettiBotton.length; i++) {
			if (pTouchArea == oggettiBotton[i] && pSceneTouchEvent.isActionUp()) {
				SuoniSingleton.getInstance().playClickMetallico();
				numeriTasti[i]++;
				// Wraps the digit around, e.g. 9 + 1 = 10 becomes 0.
				numeriTasti[i] = numeriTasti[i] % 10;
				bottoni[i].setText("" + numeriTasti[i]);
				checkFinito();
				return true;
			} else if (pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		return false;
	}

	private void checkFinito() {	
		// This local shadows the field, so the field is set only once every digit matches, e.g.
		// digits 6, 4, 9, 3.
		boolean finito = true;
		for(int i = 0; i < numeriTasti.length; i++) {
			if (numeriTasti[i] != numeroRotazioni[i]) {
				finito = false;
				break;
			}
		}
		
		if (finito) {
			// Removing the button touch areas freezes the digits so the solved code cannot be
			// changed.
			for (int i = 0; i < oggettiBotton.length; i++) {
				scene.unregisterTouchArea(oggettiBotton[i]);
			}
			bombaEsplosa();
			this.finito = true;
		}
	}

	private void bombaEsplosa() {
		// CountDownTimer uses a Handler and needs a thread with a Looper, so it is built and
		// started on the UI thread.
		SceneManager.core.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Over 5000 ms with a 1000 ms interval: tick 0 shows tile 0, tick 1 shows tile 1,
				// and tick 2 explodes. Any later ticks only increment contatore, which only init()
				// resets.
				tempo = new CountDownTimer(durataTimer, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						if (contatore == 0) {
							tnt.setCurrentTileIndex(0);
							SuoniSingleton.getInstance().playTickBomba();
						} else if (contatore == 1) {
							tnt.setCurrentTileIndex(1);
							SuoniSingleton.getInstance().playTickBomba();
						} else if (contatore == 2) {
							SuoniSingleton.getInstance().playBomba();
							// The sprite, modifier and touch-area changes run on the engine's
							// update thread rather than the UI thread that delivers this tick.
							SceneManager.core.runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									tnt.setAlpha(0);
									bg1.setVisible(true);
									bg1.registerEntityModifier(new FadeInModifier(.5f));
									for (int i = 0; i < oggetti.length; i++) {
										scene.unregisterTouchArea(bottoni[i]);
										bottoni[i].registerEntityModifier(new FadeOutModifier(.5f));
										oggetti[i].registerEntityModifier(new FadeOutModifier(.5f));
										oggettiBotton[i].registerEntityModifier(new FadeOutModifier(.5f));
									}
									door1.registerEntityModifier(new FadeOutModifier(.2f));
									// From here a door2 tap reaches onAreaTouched, where finito,
									// already set by checkFinito, lets it go to nextLevel.
									scene.registerTouchArea(door2);
								}
							});
						}
						contatore++;
					}

					@Override
					public void onFinish() {
						
					}
				};
				tempo.start();
			}
		});
	}

	/**
	 * Loads the scene and records the level, then unload() cancels the countdown so it cannot tick
	 * on after leaving.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
