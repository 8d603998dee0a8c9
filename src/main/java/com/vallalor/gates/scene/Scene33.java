/*
 * Runs a puzzle of four wheel sprites stacked at the same spot, each starting at a random one of
 * 15 angle steps of 24 degrees. A timer created on the UI thread advances contatore every 500 ms
 * and colours the button by it, so the colour shows which wheel a press will turn. Pressing the
 * button turns wheel contatore one step. Once all four step counters are 0, the timer stops, the
 * button and the wheels fade, and an arrow sprite becomes touchable to load the next level. unload
 * cancels the timer.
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
import java.util.Random;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

public class Scene33 implements SaccaListener, IOnAreaTouchListener {
	private static int NUM_SCENA = 33;

	Scene scene;

	private ITextureRegion mBackgroundTextureRegion;

	/**
	 * One atlas, region and sprite per wheel; wheel i uses the asset (i + 1).png.
	 */
	BitmapTextureAtlas[] ruotaTA = new BitmapTextureAtlas[4];
	ITextureRegion[] ruotaTR = new ITextureRegion[4];
	private Sprite[] ruota = new Sprite[4];
	private Sprite bottone;
	BitmapTextureAtlas bottoneTA;
	ITextureRegion bottoneTR;

	private Sprite door2;
	BitmapTextureAtlas door2TA;
	ITextureRegion door2TR;

	boolean finito = false;

	/**
	 * Top-left position shared by all four wheels.
	 */
	int xRuota = 25;
	int yRuota = 105;
	/**
	 * Index, 0 to 3, of the wheel the button turns next; the timer writes it and the touch handler
	 * reads it.
	 */
	int contatore = 0;
	/**
	 * Per-wheel step from 0 to 14; the angle is step * 24 degrees, so 15 steps make a full turn
	 * and step 0 is the solved position.
	 */
	int[] rotazione = new int[4];

	CountDownTimer tempo;

	/**
	 * Resets the state and cancels any timer left from a previous load, so a reload does not leave
	 * two timers cycling the colour.
	 */
	public void init() {
		finito = false;
		contatore = 0;
		if (tempo != null)
			tempo.cancel();
	}

	@Override
	public void load() {
		init();
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene33/");

		try {

			final ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {

				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene33/bg.png");
				}
			});
			texture.load();
			SceneManager.unloadTexturesWith(scene, texture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);

			Sprite sp = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(sp);
			sp.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < ruota.length; i++) {
			ruotaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 500, 500, TextureOptions.BILINEAR);
			ruotaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ruotaTA[i], SceneManager.core, (i + 1) + ".png", 0, 0);
			ruotaTA[i].load();
			ruota[i] = new Sprite(xRuota, yRuota, ruotaTR[i], SceneManager.core.getVertexBufferObjectManager());
			ruota[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			ruota[i].setUserData(i);
			ruota[i].setZIndex(11);
			scene.attachChild(ruota[i]);
			// Random step from 0 to 14 inclusive; for example, 5 starts the wheel at 120 degrees.
			rotazione[i] = new Random().nextInt(15);
			ruota[i].setRotation(rotazione[i] * 24);
		}

		bottoneTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 200, 200, TextureOptions.BILINEAR);
		bottoneTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bottoneTA, SceneManager.core, "button.png", 0, 0);
		bottoneTA.load();
		bottone = new Sprite(20, 470, bottoneTR, SceneManager.core.getVertexBufferObjectManager());
		bottone.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bottone.setZIndex(11);
		scene.attachChild(bottone);
		scene.registerTouchArea(bottone);

		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png", 0, 0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, ruotaTA);
		SceneManager.unloadTexturesWith(scene, bottoneTA, door2TA);
		door2 = new Sprite(200, 220, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(5);
		door2.setVisible(false);
		scene.attachChild(door2);

		scene.sortChildren();

		// The button cycles through four colours; each colour selects the wheel to turn
		SceneManager.core.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The CountDownTimer is created and started on the UI thread, whose Looper its
				// callbacks need. 499500 ms with a 500 ms interval gives about 999 ticks, and
				// onFinish restarts it, so the colour keeps cycling until the timer is cancelled.
				tempo = new CountDownTimer(499500, 500) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Increments and then wraps, so the first tick moves 0 to 1 and shows
						// yellow; after each tick the colour names the wheel a press will turn:
						// green 0, yellow 1, blue 2, pink 3.
						contatore++;
						contatore = contatore % 4;
						if (contatore == 0)
							bottone.setColor(Color.GREEN);
						else if (contatore == 1)
							bottone.setColor(Color.YELLOW);
						else if (contatore == 2)
							bottone.setColor(Color.BLUE);
						else if (contatore == 3)
							bottone.setColor(Color.PINK);

					}

					@Override
					public void onFinish() {
						// Resets to 0 and restarts the same timer, which makes the cycle endless.
						contatore = 0;
						tempo.start();
					}
				};
				tempo.start();

			}
		});

		scene.setOnAreaTouchListener(this);
	}

	@Override
	public void unload() {
		if (tempo != null)
			tempo.cancel();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Acts on ACTION_DOWN. The button turns the selected wheel and checks for a solve. The
		// arrow only becomes a touch area once the puzzle is solved, and tapping it returns false.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (pTouchArea == bottone) {
				SuoniSingleton.getInstance().playRuota2();
				ruota(contatore);
				checkFinito();
				return true;
			}
			if (pTouchArea == door2 && finito) {

				SuoniSingleton.getInstance().playPassi();

				nextLevel();
			}
		}

		return false;
	}

	/**
	 * Solved when every wheel's step is 0. The timer is then cancelled, the button loses its touch
	 * area and fades over 2.5 s, and the arrow becomes visible and touchable. Each wheel scales up
	 * to 1.2x and back before fading.
	 */
	private void checkFinito() {
		boolean fine = true;
		for (int i = 0; i < rotazione.length; i++) {
			if (rotazione[i] != 0) {
				fine = false;
				break;
			}
		}

		if (fine) {
			SuoniSingleton.getInstance().playCampanelle();
			tempo.cancel();
			scene.unregisterTouchArea(bottone);
			bottone.registerEntityModifier(new FadeOutModifier(2.5f));
			scene.registerTouchArea(door2);
			door2.setVisible(true);
			finito = true;
			for (int i = 0; i < ruota.length; i++) {
				ruota[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 1, 1.2f), new ScaleModifier(1, 1.2f, 1), new FadeOutModifier(2.5f)));
			}
		}
	}

	/**
	 * Advances wheel indice one 24-degree step over 0.2 s, wrapping step 14 to 0; for example,
	 * step 3 turns from 72 to 96 degrees, and step 14 turns from 336 to 360.
	 */
	private void ruota(final int indice) {
		int rotazionePartenza = rotazione[indice] * 24;
		rotazione[indice] = (rotazione[indice] + 1) % 15;
		int rotazioneArrivo = rotazione[indice] * 24;

		// Wrapping to 0 animates forward to a full turn instead of spinning back
		if (rotazioneArrivo == 0)
			rotazioneArrivo = 360;

		ruota[indice].registerEntityModifier(new RotationModifier(0.2f, rotazionePartenza, rotazioneArrivo));
	}

	/**
	 * Loads the next scene through SceneManager by this scene's number, records progress, and then
	 * cancels the timer through unload.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
