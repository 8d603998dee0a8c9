/*
 * Builds a door puzzle where six dagger sprites show progress through a swipe combination. A
 * SurfaceGestureDetector, created on the UI thread, advances the step counter sequenza on each
 * correct swipe and enlarges one dagger per step. A wrong swipe shrinks all the daggers and starts
 * over. The sixth step slides the door sprite aside and registers the dark doorway as a touch
 * area. onAreaTouched then moves to the next level when the doorway is tapped. load must run
 * before run; unload removes the touch areas and disposes the scene.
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

public class Scene5 implements IOnAreaTouchListener, SaccaListener{

	private static int	NUM_SCENA = 5;

	private ITextureRegion mBackgroundTextureRegion;
	SurfaceGestureDetector surfaceGestureDetector;
	private Scene scene;
	
	private BitmapTextureAtlas mDoorScuraTextureAtlas;
	private ITextureRegion mDoorScuraTextureRegion;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mPugnale1TextureRegion;
	private BitmapTextureAtlas mPugnale1TextureAtlas;

	Sprite pugnale1,pugnale2,pugnale3,pugnale4,pugnale5,pugnale6;
	
	Sprite door1;
	Sprite doorScura;
	
	/**
	 * Number of correct swipes so far, from 0 to 6; a value of n means pugnale1 through pugnale n
	 * are shown at full size.
	 */
	int sequenza = 0;

	private void init(){
		sequenza = 0;
	}
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene5/");
		try {
			ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene5/slide.png");
				}
			});

			mBackgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
			Sprite spriteBg = new Sprite(0,0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(spriteBg);
			// Z order puts the background (3) above doorScura (1) and door1 (2), and below the
			// daggers (4).
			spriteBg.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "slideDoor.png", 0,0);
		
		mDoor1TextureAtlas.load();
		door1 = new Sprite(155,205, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		// One 32x128 dagger texture is shared by all six sprites, which are rotated by 0, 90, 180
		// or 270 degrees according to where they sit.
		mPugnale1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 128,
                TextureOptions.BILINEAR);
		mPugnale1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPugnale1TextureAtlas, SceneManager.core, "pugnale.png", 0,0);
		mPugnale1TextureAtlas.load();
		pugnale1 = new Sprite(20,400, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale1);
		
		pugnale2 = new Sprite(20,250, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale2);
		pugnale2.setRotation(180);
		
		pugnale3 = new Sprite(70,100, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale3);
		pugnale3.setRotation(90);
		
		pugnale4 = new Sprite(385,100, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		pugnale4.setRotation(270);
		scene.attachChild(pugnale4);
		
		pugnale5 = new Sprite(420,250, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale5);
		
		pugnale6 = new Sprite(420,400, mPugnale1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		pugnale6.setScale(1);
		pugnale6.setRotation(180);
		scene.attachChild(pugnale6);
		
		pugnale1.setZIndex(4);
		pugnale2.setZIndex(4);
		pugnale3.setZIndex(4);
		pugnale4.setZIndex(4);
		pugnale5.setZIndex(4);
		pugnale6.setZIndex(4);
		// A scale of 0.8 marks a step not yet reached; a correct swipe sets its dagger to 1, and
		// resetIndicatore restores 0.8.
		pugnale1.setScale(.8f);
		pugnale2.setScale(.8f);
		pugnale3.setScale(.8f);
		pugnale4.setScale(.8f);
		pugnale5.setScale(.8f);
		pugnale6.setScale(.8f);

		mDoorScuraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
                TextureOptions.BILINEAR);
		// The base path only matters when createFromAsset runs, so switching it after the atlas
		// was created still loads portanera2.png from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoorScuraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoorScuraTextureAtlas, SceneManager.core, "portanera2.png", 0,0);
		mDoorScuraTextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mPugnale1TextureAtlas, mDoorScuraTextureAtlas);
		doorScura = new Sprite(150,200, mDoorScuraTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		doorScura.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorScura);
		doorScura.setZIndex(1);
		// Applies the z indexes above to the draw order.
		scene.sortChildren();
		
		// Swipe sequence up, down, right, left, up, down opens the door
		SceneManager.core.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					surfaceGestureDetector = new SurfaceGestureDetector(SceneManager.core, 1f){
						@Override
						protected boolean onSwipeUp() {
							// Up is correct at step 0 and step 4; at any other step it resets to 0
							// instead of starting a new attempt at step 1.
							if(sequenza==0){
								SuoniSingleton.getInstance().playClickMetallico();
								pugnale1.setScale(1);
								sequenza++;
							}
							else
								if(sequenza==4){
									pugnale5.setScale(1);
									SuoniSingleton.getInstance().playClickMetallico();
									sequenza++;
								}
							else{
								resetIndicatore();
							}

							// Every swipe handler returns true, so swipes are always consumed,
							// whether correct or not.
							return true;
						}
						@Override
						protected boolean onSwipeRight() {
							// Right is correct only at step 2, e.g. after up then down.
							if(sequenza==2){
								pugnale3.setScale(1);
								SuoniSingleton.getInstance().playClickMetallico();
								sequenza++;
							}
							else{
								resetIndicatore();
							}

							return true;
						}  
						@Override
						protected boolean onSwipeLeft() {
							// Left is correct only at step 3.
							if(sequenza==3){
								pugnale4.setScale(1);
								SuoniSingleton.getInstance().playClickMetallico();
								sequenza++;
							}
							else{
								resetIndicatore();
							}

							return true;
						}
						@Override
						protected boolean onSwipeDown() {
							if(sequenza==1){
								pugnale2.setScale(1);
								SuoniSingleton.getInstance().playClickMetallico();
								sequenza++;
							}
							else 
								if(sequenza==5){
								pugnale6.setScale(1);
								sequenza++;
								SceneManager.core.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										// Slides door1 left over 2 s, from x=150 to 150 minus its
										// texture width, so it clears the doorway.
										door1.registerEntityModifier(new MoveXModifier(2, 150, 150-mDoor1TextureRegion.getWidth()));
										SuoniSingleton.getInstance().playAperturaPorta();
										// doorScura becomes a touch area only now, so
										// onAreaTouched can react to it only after the combination
										// is complete.
										scene.registerTouchArea(doorScura);
										scene.unregisterTouchArea(door1);
									}
								});
							}
							else{
								resetIndicatore();
							}

							return true;
						}
						@Override
						protected boolean onDoubleTap() {
							return true;
						}
						@Override
						protected boolean onSingleTap() {
							return true;
						}

						@Override
						public boolean onManagedTouchEvent(TouchEvent touchEvent) {
							return super.onManagedTouchEvent(touchEvent);
						}
						@Override
						public boolean onSceneTouchEvent(Scene pScene,
								TouchEvent pSceneTouchEvent) {
							return super.onSceneTouchEvent(pScene, pSceneTouchEvent);
						}
					};
					surfaceGestureDetector.setEnabled(true);
					scene.setOnSceneTouchListener(surfaceGestureDetector);
			}
		});
		scene.setOnAreaTouchListener(this);
	}
	/**
	 * Returns to step 0 and shrinks all six daggers back to the unreached size.
	 */
	private void resetIndicatore() {
		sequenza = 0;
		pugnale1.setScale(.8f);
		pugnale2.setScale(.8f);
		pugnale3.setScale(.8f);
		pugnale4.setScale(.8f);
		pugnale5.setScale(.8f);
		pugnale6.setScale(.8f);

	}
	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The touch areas are removed before disposal; the isDisposed check keeps a second unload
		// from disposing the scene again.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(doorScura);
		if(!scene.isDisposed())
	      {
	          scene.dispose();
	      }
	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only an ACTION_DOWN on doorScura is consumed: it plays footsteps and moves on; touches
		// on other areas return false.
		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
			
			if(pTouchArea == doorScura){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
			else{
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Asks SceneManager to load using this scene's number, then disposes this scene and records
	 * the level as passed.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}
}
