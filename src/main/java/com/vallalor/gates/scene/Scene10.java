/*
 * Builds and runs a puzzle scene. load creates a panel background, a front door, a hidden rear
 * door, a brush the player can pick up and three invisible touch zones, and onAreaTouched drives
 * the puzzle from there. The brush moves through bag slot 0 of SaccaSingleton. While that slot
 * reports 2, touching a zone paints it once, and when all three are painted checkFinish sets
 * scossa. With scossa set, tapping the front door hides the zones, slides the door away and makes
 * the rear door touchable. Tapping the rear door advances the level and unloads the scene.
 */
package com.vallalor.gates.scene;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

public class Scene10 implements IOnAreaTouchListener, SaccaListener {

	/**
	 * Used for the bag setup, for SceneManager.loadScene and for Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 10;
	/**
	 * Sizes both bottoni and stato, and load fills exactly this many zones.
	 */
	private static int numeroTotaleBottoni = 3;

	private static int numeroTotaleStati = 2;

	private Scene scene;

	// BACKGROUND
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	// OBJ: PENNELLO
	private BitmapTextureAtlas brushTA;
	private ITextureRegion brushTR;
	private Sprite brush;

		
	// PANNELLO LEONARDO 
	private BitmapTextureAtlas mPannelloLeoTextureAtlas;
	private ITextureRegion mPannelloLeoTextureRegion;
	
	// DOOR 2 
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	
	// Sprites
	private Sprite door1;
	private Sprite door2;
	
	
	// Bottoni
	Sprite[] bottoni;
	// Stati
	int[] stato;
	SurfaceGestureDetector surfaceGestureDetector;

	/**
	 * Becomes true only after every zone is painted. It gates the front-door branch of
	 * onAreaTouched, and init clears it on each load.
	 */
	boolean scossa;
	
	
	Color bianco;
	
	/**
	 * The arrays are allocated once per instance, and each load overwrites their entries. stato
	 * holds 0 for an unpainted zone and 1 for a painted one.
	 */
	public Scene10(){
		bottoni = new Sprite[numeroTotaleBottoni];
		stato = new int[numeroTotaleBottoni];
		scossa = false;
		bianco = new Color(1,1,1);
	}
	
	private void init(){
		scossa = false;
	}
	
	@Override
	public void load() {
		// Clearing scossa here means a reloaded scene must be solved again.
		init();

		scene = new Scene();
		// The bag is set up right after the new Scene exists because it receives that scene.
		SaccaSingleton.getInstance().initSacca(scene, this,
				NUM_SCENA);

		// Background
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene10/");

		// An IOException from the asset stream is only printed, and the scene goes on without a
		// background.
		try {

			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene10/pannelli.png");
						}
					});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite sprite = new Sprite(0, 0, this.mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(sprite);
			// With z 3 the background draws above both doors (z 2 and 1) and below the zones (z 4)
			// once sortChildren runs.
			sprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		
		// Door 1
		
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512,512,TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "pannellidoor.png",
						0, 0);

		this.mDoor1TextureAtlas.load();

		// door1 and door2 share the position 140,180, so the front door covers the rear one until
		// it slides away.
		door1 = new Sprite(140, 180, this.mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// door1 is touchable from the start, but its branch acts only once scossa is true.
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.attachChild(door1);

		
		
		
		// BRUSH
		brushTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		brushTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				brushTA, SceneManager.core, "brush.png", 0, 0);
		brushTA.load();
		brush = new Sprite(80, 480, brushTR,
				SceneManager.core.getVertexBufferObjectManager());
		brush.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(brush); // register touch
		brush.setZIndex(3);
		scene.attachChild(brush);
	
		
		
		// PANNELLO LEONARDO 
		mPannelloLeoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64,128, TextureOptions.BILINEAR);
		mPannelloLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mPannelloLeoTextureAtlas, SceneManager.core, "pannelloleo.png",
				0, 0);
		mPannelloLeoTextureAtlas.load();

		// Door2
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// The asset base path is a static setting on the factory, switched to "gfx/" just before
		// this so portanera2.png is looked up there.
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256,512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mDoor2TextureAtlas, SceneManager.core, "portanera2.png",
				0, 0);
		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, brushTA, mPannelloLeoTextureAtlas, mDoor2TextureAtlas);

		door2 = new Sprite(140, 180, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// door2 is not registered as a touch area here. onAreaTouched registers it only after the
		// front door opens.
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		
		// BOTTONI
		bottoni[0] = new Sprite(257, 230, mPannelloLeoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// Alpha 0 keeps each zone invisible until nextState raises it to 1. stato starts at 0, so
		// the puzzle restarts on every load.
		bottoni[0].setColor(bianco);
		bottoni[0].setAlpha(0);
		stato[0]=0;

		bottoni[1] = new Sprite(170, 310, mPannelloLeoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		bottoni[1].setColor(bianco);
		bottoni[1].setAlpha(0);
		stato[1]=0;

		
		bottoni[2] = new Sprite(257, 400, mPannelloLeoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		bottoni[2].setColor(bianco);
		bottoni[2].setAlpha(0);
		stato[2]=0;

		
		// The zones get the top z index and become touch areas so changeState can match them.
		for(int i=0; i < bottoni.length;i++) {
			scene.attachChild(bottoni[i]);
			bottoni[i].setZIndex(4);
			scene.registerTouchArea(bottoni[i]);
		}
		
		// LISTENER	
		scene.setOnAreaTouchListener(this);

		// The z indexes set above only take effect once the children are sorted.
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {

		// Both doors are unregistered here, although door1 was already dropped if it was opened.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		
		if (!scene.isDisposed()) {
			scene.dispose();
		}

	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only finger-up events count, so each tap acts once.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (pTouchArea == door1 && scossa) {
				
				// Parte l'animazione finale! Cliccare sulla porta per aprire
				
				// NASCONDE i bottoni
				for(int i=0; i < bottoni.length; i++)
					bottoni[i].setVisible(false);

				// ANIMAZIONE DELLA DOOR!
				float toX = ((480-(mDoor1TextureRegion.getWidth()))/2)-5;
				// The slide starts at toX, not at door1's current x of 140. With a 200-wide
				// region, toX = (480-200)/2-5 = 135, and the door moves from 135 to -65 over 2
				// seconds.
				door1.registerEntityModifier(new MoveXModifier(2f,toX , toX-(mDoor1TextureRegion.getWidth())));
				


				SuoniSingleton.getInstance().playAperturaPorta();

				
				scene.registerTouchArea(door2);
				
				// Unregistering door1 stops further taps from restarting the animation.
				scene.unregisterTouchArea(door1);
				return true;
			} else if (pTouchArea == brush && 
					SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				
				// When slot 0 reports 0, the brush is inserted into the bag. A report of 1 selects
				// it, and a report of 2 deselects it, so tapping the brush toggles selection.
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0, brush);
				return true;
			} else if (pTouchArea == brush && 
					SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			} else if (pTouchArea == brush && 
					SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			} else if (pTouchArea==door2) {
				// Unlike the other branches, this one falls through to return false after
				// nextLevel.
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
			
			
			else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				// VERIFICO SE HO TOCCATO UNA DELLE ZONE DELLO SCHERMO
				// E PASSO AL RELATIVO STATO
				changeState(pTouchArea);
			}

		}
		return false;
	}

	/**
	 * Called only while slot 0 reports 2, so zones can be painted only with the brush selected.
	 */
	private void changeState(ITouchArea pTouchArea) {
		
		// Each touch is compared against every zone. The finish check runs only for the zone that
		// matched.
		for(int i=0;i<numeroTotaleBottoni;i++) {
			if(pTouchArea == bottoni[i]) {
				nextState(i);
				checkFinish();
			} 
		}
	}

	private void nextState(int numeroStato) {
		
			// Only the first tap on a zone paints it and plays the sound. Later taps leave its
			// state at 1.
			if(stato[numeroStato]==0){
				stato[numeroStato]=1;
				bottoni[numeroStato].setAlpha(1f);
				SuoniSingleton.getInstance().playDipingi();
			}
		 
	}

	

	/**
	 * A single zone still at 0 keeps finito false.
	 */
	private boolean checkFinish() {
		boolean finito = true;
		for(int i=0; i < bottoni.length; i++) {	
			if(stato[i]==0)
				finito = false;
		}
		
		if(finito) {
			// scossa is set inside a runnable posted to the UI thread, so it turns true when that
			// runnable runs, not when checkFinish returns.
			SceneManager.core.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	scossa = true;
                }
			});		
		}
		return finito;
	}

	private void nextLevel() {
		// The next scene is loaded and the level recorded before this scene's touch areas are
		// dropped and it is disposed.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
