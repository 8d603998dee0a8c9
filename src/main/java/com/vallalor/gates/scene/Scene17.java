/*
 * Runs a memory puzzle scene: a reference sprite cycles through nine tiles on a repeating timer,
 * and the player must tap nine plate sprites in the order held in sequenzaCorretta. load builds
 * the textures, sprites and touch areas, then starts the timer on the UI thread. onAreaTouched
 * sends each tap either to changeState, which tracks progress in prossimo, or to the doors.
 * Finishing the sequence sets finito and makes the closed door tappable; tapping it slides it away
 * and exposes the open door, whose tap leads to nextLevel. unload cancels the timer and disposes
 * the scene.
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

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene17 implements IOnAreaTouchListener, SaccaListener {

	private static int NUM_SCENA = 17;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private BitmapTextureAtlas piattoTA;
	/**
	 * numeroTotaleBottoni is static, so it already holds 9 when these instance arrays are sized,
	 * even though it is declared further down.
	 */
	private ITextureRegion[] piattiTR = new ITextureRegion[numeroTotaleBottoni];
	private BitmapTextureAtlas[] piattiTA = new BitmapTextureAtlas[numeroTotaleBottoni];
	private TiledTextureRegion piattoTR;
	private Sprite door1;
	private Sprite door2;
	private static int numeroTotaleBottoni = 9;
	/**
	 * Plate i loads asset (i+1).png; for example, index 0 uses 1.png.
	 */
	private String[] numeriString = new String[] { "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	AnimatedSprite riferimento;
	/**
	 * Tick counter for the reference animation; only init resets it, so the cycle carries on
	 * across timer restarts.
	 */
	int contatore = 0;
	Sprite[] bottoni;
	int[] stato;
	/**
	 * Index into sequenzaCorretta of the plate expected next; reaching its length completes the
	 * puzzle.
	 */
	int prossimo;
	/**
	 * Set once the sequence is done; it gates the closed door and stops further plate taps from
	 * counting.
	 */
	boolean finito;
	public CountDownTimer tempo;
	int[] sequenzaCorretta;

	public Scene17() {
		bottoni = new Sprite[numeroTotaleBottoni];
		stato = new int[numeroTotaleBottoni];
		tempo = null;
		// The expected order is plate indices 0 to 8, which are the plates showing 1.png to 9.png
		// in turn.
		sequenzaCorretta = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		prossimo = 0;
		finito = false;
	}

	/**
	 * Resets progress so that load can rebuild the scene on an instance that has already been
	 * constructed.
	 */
	private void init() {
		finito = false;
		prossimo = 0;
		tempo = null;
		contatore = 0;
	}

	@Override
	public void load() {

		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/scene" + NUM_SCENA + "/");

		// sfondo
		try {
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene" + NUM_SCENA + "/bg.png");
						}
					});

			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			final Sprite sprite = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());

			scene.attachChild(sprite);
			// Z order is open door 1, closed door 2, background 3, reference and plates 4, so once
			// sortChildren runs both doors draw behind the background.
			sprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// porta chiusa
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(140, 185,
				mDoor1TextureRegion, SceneManager.core
						.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		door1.setZIndex(2);
		scene.attachChild(door1);

		piattoTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 64,
				TextureOptions.BILINEAR);
		piattoTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(piattoTA, SceneManager.core,
						"riferimento.png", 0, 0, 9, 1);
		piattoTA.load();
		riferimento = new AnimatedSprite(220, 150,
				piattoTR, SceneManager.core.getVertexBufferObjectManager());

		riferimento.setZIndex(4);
		scene.attachChild(riferimento);
		// piatti
		for (int i = 0; i < piattiTA.length; i++) {
			piattiTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 128, 128,
					TextureOptions.BILINEAR);
			piattiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(piattiTA[i], SceneManager.core,
							numeriString[i] + ".png", 0, 0);
			piattiTA[i].load();
		}
		// creazione sprites
		bottoni[8] = new Sprite(30, 390, piattiTR[8],
				SceneManager.core.getVertexBufferObjectManager());
		bottoni[5] = new Sprite(30, 280,
				piattiTR[5], SceneManager.core.getVertexBufferObjectManager());
		bottoni[7] = new Sprite(30, 170,
				piattiTR[7], SceneManager.core.getVertexBufferObjectManager());

		bottoni[3] = new Sprite(100, 530,
				piattiTR[3],

				SceneManager.core.getVertexBufferObjectManager());

		bottoni[4] = new Sprite(210, 530,
				piattiTR[4],

				SceneManager.core.getVertexBufferObjectManager());

		bottoni[1] = new Sprite(320, 530,
				piattiTR[1],

				SceneManager.core.getVertexBufferObjectManager());

		bottoni[6] = new Sprite(360, 170,
				piattiTR[6], SceneManager.core.getVertexBufferObjectManager());

		bottoni[2] = new Sprite(360, 280,
				piattiTR[2], SceneManager.core.getVertexBufferObjectManager());

		bottoni[0] = new Sprite(360, 390,
				piattiTR[0], SceneManager.core.getVertexBufferObjectManager());

		// Each plate becomes a touch area; the doors are not registered here, so they ignore taps
		// until the puzzle is solved.
		for (int i = 0; i < bottoni.length; i++) {
			bottoni[i].setAlpha(1f);
			stato[i] = 0;
			scene.attachChild(bottoni[i]);
			bottoni[i].setZIndex(4);
			scene.registerTouchArea(bottoni[i]);
		}
		// porta aperta
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, piattoTA, mDoor2TextureAtlas);
		SceneManager.unloadTexturesWith(scene, piattiTA);
		door2 = new Sprite(140, 200,
				mDoor2TextureRegion, SceneManager.core
						.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();

		// The CountDownTimer is built on the UI thread, whose looper then delivers its ticks and
		// its finish.
		SceneManager.core.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initRipetizioneColori();
			}
		});
	}

	private void initRipetizioneColori() {
		// Runs for 9 s with a tick every second and restarts itself in onFinish, so it repeats
		// until unload cancels it.
		tempo = new CountDownTimer(sequenzaCorretta.length * 1000, 1000) {

			@Override
			public void onTick(long milli) {
				// Ten-step cycle: contatore 0, 10, 20 and so on spins the reference, while 1 to 9
				// show tiles 0 to 8; for example, contatore 13 gives colore 3 and tile 2.
				int colore = contatore % (bottoni.length + 1); // partire da
																// bianco
				if (colore == 0) {
					// The spin is posted to the update thread, where entity modifiers are
					// processed.
					SceneManager.core.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							riferimento.registerEntityModifier(new RotationModifier(1,
									0, 360));
						}
					});
				} else {
					riferimento.setCurrentTileIndex(colore - 1);
				}

				contatore++;
			}

			@Override
			public void onFinish() {
				start();
			}
		};
		tempo.start();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		// Cancelling is what stops the self-restarting timer; tempo is still null if load has not
		// reached the timer.
		if (tempo != null)
			tempo.cancel();

		if (!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Only ACTION_DOWN is handled, and true is returned only when the door opens.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (pTouchArea == door1 && finito == true) {
				SuoniSingleton.getInstance().playAperturaPorta();

				// Slides the door left by its own width, starting from a centred x; for example, a
				// region 200 pixels wide gives moveto 135 and an end x of -65.
				float moveto = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new MoveXModifier(2, moveto,
						moveto - mDoor1TextureRegion.getWidth()));
				// Swapping the touch areas makes the open door the next target and keeps the
				// closed door from being opened twice.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			} else if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			} else if (finito == false) {
				changeState(pTouchArea);
			}
			return false;
		} else {
			return false;
		}

	}

	/**
	 * The bag's reload and key are touch areas too; a touch on them matches no plate and is
	 * ignored.
	 */
	private void changeState(ITouchArea pTouchArea) {
		int scelto = -1;
		// cerco il bottone premuto
		for (int i = 0; i < bottoni.length; i++) {
			if (pTouchArea == bottoni[i]) {
				scelto = i;
			}
		}
		if (scelto < 0) return;

		// Resetting the rotation first restarts the spin cleanly if the plate is still turning
		// from an earlier tap.
		bottoni[scelto].setRotation(0);
		bottoni[scelto].registerEntityModifier(new RotationModifier(0.5f, 0,
				360));
		SuoniSingleton.getInstance().playPiatti();

		// A wrong plate drops progress to 0 without counting as a new start: after 0, 1, then 5,
		// prossimo is 0, and plate 0 must be tapped again to reach 1.
		if (sequenzaCorretta[prossimo] == scelto) {
			prossimo++;
		} else {
			if (prossimo != 0) {
				prossimo = 0;
			}
		}

		// prossimo reaches 9 only here; finito then blocks changeState, so sequenzaCorretta is
		// never indexed past its end.
		if (prossimo == sequenzaCorretta.length) {
			for (int i = 0; i < bottoni.length; i++) {
				bottoni[i].registerEntityModifier(new RotationModifier(2,
						0, 360));

			}
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();
			scene.registerTouchArea(door1);
		}
	}

	private void nextLevel() {
		// Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel before
		// unload tears this scene down.
		SceneManager.loadScene(NUM_SCENA);

		Utility.setNextLevel(NUM_SCENA);
		this.unload();
	}

}
