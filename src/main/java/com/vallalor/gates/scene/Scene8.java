/*
 * Builds a room where bugs wander on looping random paths and must be squashed using the bag. load
 * assembles the background, doors, martello sprite, fire particles and bugs. onAreaTouched reads
 * slot 0's state from SaccaSingleton (0, 1 or 2) to insert, select or deselect martello; while
 * that state is 2, tapping a bug hides it and marks it in toccato. Once every toccato entry is
 * true, a state-2 tap slides door1 aside on the update thread and makes door2 tappable. Tapping
 * door2 calls nextLevel, which hands over to SceneManager and unloads the scene.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.PathModifier;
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
import org.andengine.util.modifier.ease.EaseSineInOut;

public class Scene8 implements IOnAreaTouchListener, SaccaListener {

	/**
	 * Builds the asset folder "gfx/scene8/" and is the number this scene passes to SaccaSingleton,
	 * SceneManager and Utility.
	 */
	private static int NUM_SCENA = 8;

	// --------------------------------------------------------------------------------------------------
	// background
	private ITextureRegion mBackgroundTextureRegion;

	// --------------------------------------------------------------------------------------------------
	// Scene e Overlay
	private Scene scene;
	// --------------------------------------------------------------------------------------------------
	// porte
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	private Sprite door1;

	private BitmapTextureAtlas mPortaNeraTextureAtlas;
	private ITextureRegion mPortaNeraTextureRegion;

	private Sprite door2;
	// --------------------------------------------------------------------------------------------------
	private BitmapTextureAtlas martelloTA;
	private ITextureRegion martelloTR;
	private Sprite martello;

	private BitmapTextureAtlas bugTA;
	private TiledTextureRegion bugTR;
	/**
	 * Starting positions of the eight bugs. posizioneInizialeRY needs at least as many entries as
	 * posizioneInizialeRX, since bugs, path and toccato are all sized from posizioneInizialeRX.
	 */
	int[] posizioneInizialeRX = { 100, 200, 300, 300, 100, 200, 400, 80 };
	int[] posizioneInizialeRY = { 350, 350, 150, 550, 50, 50, 400, 250 };
	public static int variazioneX = 100;
	public static int variazioneY = 150;
	/**
	 * Sets the random step range: nextInt(100) - 50 gives an X step from -50 to 49, and
	 * variazioneRY likewise gives a Y step from -75 to 74.
	 */
	public static int variazioneRX = 100;
	public static int variazioneRY = 150;
	/**
	 * Becomes true once bug i is squashed; door1 opens only when all entries are true.
	 */
	boolean[] toccato = new boolean[posizioneInizialeRX.length];
	
	AnimatedSprite[] bugs = new AnimatedSprite[posizioneInizialeRX.length];
	/**
	 * One closed path per bug, rebuilt on each load by movimentoBugs.
	 */
	PathModifier.Path[] path = new PathModifier.Path[posizioneInizialeRX.length];

	// --------------------------------------------------------------------------------------------------
	// metodi classe

	private void init() {
		// Clears every squash mark so a reloaded scene needs all bugs squashed again.
		for (int i = 0; i < toccato.length; i++) {
			toccato[i] = false;
		}

	}

	@Override
	public void load() {
		init();
		// Used as the atlas height for door1's texture.
		int lunghezzaSpriteDoor = 512;
		scene = new Scene();

		// se necessario inizializza sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene" + NUM_SCENA + "/");
		// ======================BACKGROUND=============================//
		// Load the texture for the background
		try {
			// Reads ragni.png directly through a stream opener. If opening fails, the IOException
			// is only printed and the scene goes on without a background.
			ITexture displayTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core
									.getAssets()
									.open("gfx/scene" + NUM_SCENA + "/ragni.png");
						}
					});

			displayTexture.load();
			SceneManager.unloadTexturesWith(scene, displayTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(displayTexture);
					
			// Create the sprite and add it to the scene as background.
			Sprite backgdsp = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgdsp);
			backgdsp.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// ===========================DOOR"========================//
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, lunghezzaSpriteDoor, TextureOptions.BILINEAR);

		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
						mDoor1TextureAtlas, SceneManager.core, "ragniDoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		// Registered as a touch area from the start, which is what lets the opening task below
		// detect whether the door has already opened.
		door1 = new Sprite(150, 200, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);		
		scene.registerTouchArea(door1);
		
		// =================MARTELLO========================//
		martelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);

		martelloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				martelloTA, SceneManager.core, "martello.png", 0, 0);		
		martelloTA.load();
		// Z-index 5 draws martello above the bugs at 4.
		martello = new Sprite(300,400,martelloTR,SceneManager.core.getVertexBufferObjectManager());
		martello.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		martello.setZIndex(5);
		scene.attachChild(martello);
		scene.registerTouchArea(martello);
		
		// =================BUG==============================//
		bugTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 32, TextureOptions.BILINEAR);
		// Splits bug.png into 4 columns by 1 row, so in the 128 x 32 atlas each frame is 32 x 32;
		// animate cycles these frames.
		bugTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				bugTA, SceneManager.core, "bug.png", 0, 0, 4, 1);
		
		bugTA.load();
												
		
		// Switches to the shared gfx/ folder, because portanera2.png is loaded from there.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// ===========================DOOR2"========================//
		mPortaNeraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512,
						TextureOptions.BILINEAR);

		mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPortaNeraTextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mPortaNeraTextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, martelloTA, bugTA, mPortaNeraTextureAtlas);

		// Drawn at z-index 1, behind door1, and not a touch area until door1 opens.
		door2 = new Sprite(155, 200, mPortaNeraTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		smoke();
		
		// Bugs are created here, before sortChildren, so their z-index 4 takes effect.
		movimentoBugs();
		
		// =================================================================//
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();
	}

	private void movimentoBugs() {
		

		for (int j = 0; j < bugs.length; j++) {
			bugs[j] = new AnimatedSprite(posizioneInizialeRX[j], posizioneInizialeRY[j], bugTR,
					SceneManager.core.getVertexBufferObjectManager());
			// Shows each animation frame for 500 ms.
			bugs[j].animate(500);
			scene.registerTouchArea(bugs[j]);
			bugs[j].setZIndex(4);
			// The capacity of 6 must equal the points added: the start, four random points and the
			// return to the start.
			path[j] = new PathModifier.Path(6).to(posizioneInizialeRX[j], posizioneInizialeRY[j]);
			int ultimaX = posizioneInizialeRX[j];
			int ultimaY = posizioneInizialeRY[j];
			for (int i = 1; i < 5; i++) {
				// Each step offsets the previous point, so drift accumulates: after four steps X
				// can be 200 below to 196 above its start, and Y 300 below to 296 above.
				ultimaX = ultimaX + new Random().nextInt(variazioneRX) -(variazioneRX/2);
				ultimaY = ultimaY + new Random().nextInt(variazioneRY) -(variazioneRY/2);
				path[j] = path[j].to(ultimaX, ultimaY);
			}
			// Closing the path at the start point lets LoopEntityModifier restart it without a
			// jump.
			path[j] = path[j].to(posizioneInizialeRX[j], posizioneInizialeRY[j]);
			
			// Each loop lasts 15 seconds with sine easing in and out.
			bugs[j].registerEntityModifier(new LoopEntityModifier(new PathModifier(15,path[j], null, null,EaseSineInOut.getInstance())));			
			scene.attachChild(bugs[j]);
		}		
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Unregisters the two door areas and disposes the scene if it is not already disposed;
		// this scene has no sensor to release.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,float pTouchAreaLocalY) {
		// Starts true and is cleared by any bug not yet squashed.
		boolean tutto = true;
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// --------------------------------------------------------------------
			for (int i = 0; i < bugs.length; i++) {
				// A bug reacts only while slot 0's state is 2. It is marked, removed from the
				// touch areas so it cannot be hit twice, hidden, and replaced by a particle
				// explosion at its position in its parent.
				if (pTouchArea == bugs[i]&& SaccaSingleton.getInstance().getSelezionato(0) == 2) {
					SuoniSingleton.getInstance().playSchiaccia();
					toccato[i] = true;
					scene.unregisterTouchArea(bugs[i]);
					bugs[i].setVisible(false);
					ParticlesSingleton.getInstance().createExplosion(bugs[i].getX(), bugs[i].getY(), bugs[i].getParent(), 5);
				}

			}

			// Slot 0's state picks the action: 0 inserts martello into the bag, 1 selects it and 2
			// deselects it. Each branch returns true, so the door check below is skipped.
			if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				return true;
			} else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			} else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}
			// Reachable only after the opening task has registered door2.
			if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return false;
			} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				
					// Any other state-2 tap reaches this check, including the tap that squashes
					// the last bug, so with all eight marks set the door opens in that same event.
					for (int i = 0; i < bugs.length; i++) {
						if (toccato[i] == false) {
							tutto = false;
						}
					}
				
				if (tutto == true) {
					SceneManager.core.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							// door1 is registered until the door opens, so a later tap in state 2,
							// on the bag's key say, does not open it again.
							if (!scene.unregisterTouchArea(door1)) return;
							// The door slides from x 165 to the left by its own width over 2
							// seconds; for a width of 150, destra = 165 - 150 = 15.
							float destra = 165 - mDoor1TextureRegion.getWidth();
							SuoniSingleton.getInstance().playAperturaPorta();
							door1.registerEntityModifier(new MoveXModifier(2,165, destra));
							// From here, a tap on door2 leads to nextLevel.
							scene.registerTouchArea(door2);
						}
					});
				}

			}
			return false;
		}
		return false;
	}

	// =================================================================//	
	private void smoke(){
		// Starts two fire emitters on this scene, at x 30 and x 415, both at y 171.
		ParticlesSingleton.getInstance().fuoco(30, 171,scene,5);
		ParticlesSingleton.getInstance().fuoco(415, 171,scene,5);
	}
	
	
	// =================================================================//
	private void nextLevel() {
		// Asks SceneManager to load with this scene's number and records progress through Utility
		// before unload disposes this scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}// next level

}
