/*
 * Runs a rotation puzzle: a 4x4 grid of tiles cut from one image, each shown turned by a random
 * number of quarter turns, which the player turns one quarter per tap until all are upright.
 * load() must run before run() hands out the scene; it loads textures, builds the tiles and the
 * hidden door sprites, and sets this object as the scene's area touch listener. A touch release on
 * a tile reaches onAreaTouched, then ruota, which animates the turn and calls checkFinito. Once
 * every posizione entry is 0, the tiles stop taking touches and the door halves fade in. Tapping a
 * door half opens the way to door2, whose tap calls nextLevel.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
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
import org.andengine.util.modifier.IModifier;

public class Scene27 implements SaccaListener, IOnAreaTouchListener{
	
	/**
	 * Scene number passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 27;
	private Scene scene;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	TiledTextureRegion mDoor1TextureRegion;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;

	private TiledTextureRegion oggettiTR;
	private BitmapTextureAtlas oggettiTA;
	/**
	 * Parallel arrays indexed by tile: posizione[i] is the quarter turns of oggetti[i], 1..3 after
	 * mischia and 0..3 once ruota has run.
	 */
	AnimatedSprite[] oggetti = new AnimatedSprite[16];
	int[] posizione = new int[16];
	AnimatedSprite door1s;
	AnimatedSprite door1d;
	/**
	 * Set only by checkFinito once solved; the door halves ignore taps until then.
	 */
	boolean finito = false;
	

	
	
	private void init() {
		finito = false;
	}
	
	@Override
	public void load() {
		this.init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// This base path applies to door1.png and puzzle.jpg; it is switched to "gfx/" before
		// portanera2.png is loaded, so the order of these loads matters.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene27/");	
		
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene27/bg.png");
						}
					});

			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite background = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			background.setZIndex(1);

		} catch (IOException e1) {
			e1.printStackTrace();
		}		
		
		
		
			mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
			// door1.png is split into 2 columns and 1 row: tile 0 is used by door1s and tile 1 by
			// door1d.
			mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0, 2, 1);
			mDoor1TextureAtlas.load();
			
			door1s = new AnimatedSprite(170, 265, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()){
				public boolean onAreaTouched(TouchEvent event, float touchAreaLocalX, float touchAreaLocalY)
				{
					// Only a press is handled; other actions return false and are not consumed.
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						return false;
					}
					
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Both halves slide 73 px apart over 2 seconds (244 to 317, 170 to 97)
						// while fading out. door2 then becomes touchable and the halves are
						// unregistered, so further taps cannot restart the animation.
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 244, 317), new AlphaModifier(2, 1.0f, 0.0f)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 170, 97), new AlphaModifier(2, 1.0f, 0.0f)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);
					}
					
				    return true;
				}
			};
			door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(door1s);
			// Hidden and not yet a touch area; checkFinito shows and registers it.
			door1s.setVisible(false);
			door1s.setCurrentTileIndex(0);
			door1s.setZIndex(5);
			
			door1d = new AnimatedSprite(244, 265, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()){
				public boolean onAreaTouched(TouchEvent event, float touchAreaLocalX, float touchAreaLocalY)
				{
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						return false;
					}
					
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 244, 317), new AlphaModifier(2, 1.0f, 0.0f)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 170, 97), new AlphaModifier(2, 1.0f, 0.0f)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);
					}
					return true;
				}
			};
			door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(door1d);
			door1d.setCurrentTileIndex(1);
			door1d.setVisible(false);
			door1d.setZIndex(5);
		
		
		
		oggettiTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 400, 400, TextureOptions.BILINEAR);
		// puzzle.jpg is split 4x4 into 16 regions numbered row by row; in the 400x400 atlas each
		// region is 100 px, which matches the 100 px grid spacing below.
		oggettiTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(oggettiTA, SceneManager.core, "puzzle.jpg", 0, 0, 4, 4);
		oggettiTA.load();			
			
		
		// Must run before the loop, because posiziona reads posizione.
		mischia();

		for (int i=0; i<oggetti.length; i++){
			// Column and row from the index, e.g. i=6 gives c=2, r=1, so the tile is placed at
			// x=236, y=225.
			int c = i%4;
			int r = i/4;
			oggetti[i] = new AnimatedSprite(36+(100*c), 125+(100*r), oggettiTR, SceneManager.core.getVertexBufferObjectManager());
			// Tile i shows region i, so the picture is complete exactly when every rotation is 0.
			oggetti[i].setCurrentTileIndex(i);
			oggetti[i].setZIndex(1);
			posiziona(i);
			scene.registerTouchArea(oggetti[i]);
			scene.attachChild(oggetti[i]);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();	
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, oggettiTA, mdoor2TA);
		
		// Not registered as a touch area here; a door half registers it after the puzzle is
		// solved.
		door2 = new Sprite(153, 225, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()){
			public boolean onAreaTouched(TouchEvent event, float touchAreaLocalX, float touchAreaLocalY)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				
			    return true;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		door2.setScale(0.75f);
		door2.setVisible(false);
		scene.attachChild(door2);
		
		// Applies the z-indices: background and tiles at 1, door2 at 4, door halves at 5.
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
	}
	
	// Each tile starts rotated by 1..3 quarter turns, never in its solved position
	private void mischia() {
		for (int i=0; i<posizione.length; i++){
			posizione[i] = new Random().nextInt(3)+1;
		}
	}
	
	private void posiziona(int indice){
		// Quarter turns to degrees, e.g. 3 gives 270.
		oggetti[indice].setRotation(posizione[indice]*90);
	}
	
	private void ruota(final int indice){
		// Example: posizione 3 gives start 3 and target 0.
		int rotazionePartenza = posizione[indice]%4;
		int rotazioneArrivo = (posizione[indice]+1)%4;
		
		// Sorting with z 2 moves this tile to the end of the draw order, so it is drawn over its
		// neighbours while enlarged. Resetting it to 1 below without a new sort keeps that order
		// until the next sortChildren.
		oggetti[indice].setZIndex(2);
		scene.sortChildren();
		
		// Stored before the animation runs, so checkFinito sees the new value right away.
		posizione[indice] = rotazioneArrivo;
		
		// Rotate forward from 270 to 360 instead of spinning back to 0
		if (rotazionePartenza == 3 && rotazioneArrivo == 0) rotazioneArrivo = 4;
		
		// For 0.5 s the tile scales from 1 to 1.2 while rotating; when that finishes, the listener
		// adds a 0.2 s scale back to 1.
		oggetti[indice].registerEntityModifier(
				  new ParallelEntityModifier(
				    new IEntityModifier.IEntityModifierListener(){
				     public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				      oggetti[indice].registerEntityModifier(
					  new ScaleModifier(0.2f, 1.2f, 1f));
				     }

				     public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				     }},
				     new ScaleModifier(0.5f,1f,1.2f),
				    new RotationModifier(0.5f, rotazionePartenza*90, rotazioneArrivo*90)));	
		oggetti[indice].setZIndex(1);
		
		// Checked after every turn, so the final turn ends the puzzle while its animation is still
		// playing.
		checkFinito();
	
				
	}
	
	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Guards against disposing twice, since nextLevel also calls unload.
		if (!scene.isDisposed()){
			scene.dispose();
		}
		
	}


	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		
		for (int i=0; i<oggetti.length; i++){			
			// Acts on a release over a tile and rotates the tile whose index matches the touched
			// sprite. Other areas and actions fall through to return false.
			if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && pTouchArea == oggetti[i]) {
				SuoniSingleton.getInstance().playAggancio();
				ruota(i);
				return true;
			}
			
		}
		
		return false;
	}

	private void checkFinito() {
		boolean allzero = true;
		// Stops at the first tile not at 0.
		for (int i=0; i<posizione.length; i++){			
			if (posizione[i] != 0){
				allzero = false;
				break;
			}
		}
		
		if (allzero){
			SuoniSingleton.getInstance().playCampanelle();
			for (int i=0; i<oggetti.length; i++){			
				// Once solved, tiles no longer rotate.
				scene.unregisterTouchArea(oggetti[i]);
			}
			scene.registerTouchArea(door1s);
			scene.registerTouchArea(door1d);
			
			// All three doors fade in from alpha 0 to 1 over 2 seconds.
			door2.registerEntityModifier(new AlphaModifier(2, 0.0f, 1.0f));
			door1s.registerEntityModifier(new AlphaModifier(2, 0.0f, 1.0f));
			door1d.registerEntityModifier(new AlphaModifier(2, 0.0f, 1.0f));
			
			door1s.setVisible(true);
			door1d.setVisible(true);
			door2.setVisible(true);
			scene.sortChildren();
			// Set last; the door halves' handlers read it to allow opening.
			finito = true;			
		}
	}
	
	private void nextLevel(){
		// Passes this scene's own number to loadScene and setNextLevel, then disposes this scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();	
	}
	

}
