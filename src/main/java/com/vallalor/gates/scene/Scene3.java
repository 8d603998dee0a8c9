/*
 * Builds a scene in which holding an animated button for five seconds spins door1 away and lets a
 * second door move the game to the next level. load() creates the Scene, loads every texture,
 * places the sprites and wires their touch handlers; run() hands the built scene out and unload()
 * disposes it. Pressing the button starts a CountDownTimer on the UI thread whose ticks vibrate
 * and fade in two eye sprites, while releasing cancels it and hides the eyes again. The flags
 * toccato and finito and the timer in tempo are shared by the touch handler, the timer and its
 * finish step, and init() resets them at the start of every load.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;
import com.vallalor.gates.common.VibrationSingleton;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene3 implements SaccaListener {
	
	/**
	 * Scene number handed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 3;	
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas, mDoor2TextureAtlas;
	private ITextureRegion mDoor1TextureRegion, mDoor2TextureRegion;
	private TiledTextureRegion mPulsanteTextureRegion;
	private BitmapTextureAtlas mPulsanteTextureAtlas;
	private BitmapTextureAtlas mErbaTextureAtlas;
	private ITextureRegion mErbaTextureRegion;
		
	private Sprite door1,door2;
	private Sprite erba;
		
	private Scene scene;
	
	/**
	 * Set once a timer has started for the current press and cleared on release; onFinish opens
	 * the door only while it is still set.
	 */
	boolean toccato = false;
	/**
	 * Hold time in milliseconds; it is also the divisor of the eye alpha, so the fade runs from 0
	 * to 1 whatever value it has.
	 */
	int durataTimer = 5000;
	/**
	 * Timer of the current press, or null until the first press; ACTION_UP cancels it when
	 * present.
	 */
	public CountDownTimer tempo = null;
	AnimatedSprite pulsante;
	/**
	 * Becomes true when the door opens; after that no press starts a new timer.
	 */
	boolean finito = false;
	private BitmapTextureAtlas mOcchioTextureAtlas;
	private ITextureRegion mOcchioTextureRegion;
	private Sprite occhio;
	private BitmapTextureAtlas mOcchio1TextureAtlas;
	private ITextureRegion mOcchio1TextureRegion;
	private Sprite occhio1;
	
	/**
	 * Resets the press state so a repeated load on the same object starts with the door closed and
	 * no timer.
	 */
	private void init(){
		toccato = false;
		finito =false;
		tempo = null;
		
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		//BACKGROUND
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene3/");
		
		try {
			// The background is opened from the assets by its full path, so it does not depend on
			// the base path.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene3/door3.png");
				}
			});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			
			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg);
			// Z-index 2 puts the background above door2 (1) and below door1 (3); the order takes
			// effect at sortChildren near the end of load.
			bg.setZIndex(2);
			} catch (IOException e) {
			e.printStackTrace();
		}
		
		// DOOR1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "bocca.png", 0, 0);
		mDoor1TextureAtlas.load();

		// Centres door1 on a 480-wide layout; a 300-wide region gives (480-300)/2 = 90.
		float lp = (480-mDoor1TextureRegion.getWidth())/2;
		
		door1 = new Sprite(lp , 110 , mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(3);		
				
		// DOOR2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "door2.gif", 0, 0);
		mDoor2TextureAtlas.load();

		// Not registered as a touch area here, so this handler only fires after onFinish registers
		// door2.
		door2 = new Sprite(85 , 125 , mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager()){
				
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {				
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				}
				return true;
			}
		};		

		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		// BOCCA DOOR1
		mPulsanteTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		// Two frames side by side in one row, which animate(500) below shows 500 ms each.
		mPulsanteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mPulsanteTextureAtlas, SceneManager.core, "pulsanteBocca.png", 0, 0, 2, 1);
		pulsante = new AnimatedSprite(60 ,520 , mPulsanteTextureRegion, SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					// A CountDownTimer needs a thread with a Looper to deliver its callbacks, so
					// the timer is built on the UI thread rather than on the engine thread that
					// delivers touches.
					SceneManager.core.runOnUiThread(new Runnable() {							
						
						@Override
						public void run() {
							
							// mGrabbed stops a timer starting after a quick release; toccato stops a
							// second timer starting while the button is held; finito stops any
							// restart once the door has opened.
							if (mGrabbed && !toccato && !finito){
															
							// holding the button for durataTimer ms lights the eyes and opens the mouth
							tempo = new CountDownTimer(durataTimer, 50) {
								
								@Override
								public void onTick(long millisUntilFinished) {
									if (millisUntilFinished != durataTimer){
										VibrationSingleton.getInstance().vibra(40);
										// Alpha is the elapsed share of the hold: with 2000 ms
										// left, (5000-2000)/5000 = 0.6.
										occhio.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
										occhio1.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
									}
								}
								
								@Override
								public void onFinish() {									
									// A finish that arrives after release does nothing, because
									// ACTION_UP clears toccato as well as cancelling the timer.
									if (toccato){
										SuoniSingleton.getInstance().playRuota();
										occhio.setAlpha(1);
										occhio1.setAlpha(1);
										finito = true;
										// The door and touch areas are changed on the engine's
										// update thread because onFinish runs on the UI thread.
										SceneManager.core.runOnUpdateThread(new Runnable() {
											@Override
											public void run() {
												// The slide starts 5 px left of the centred position
												// and moves left by the door's width plus 50 while
												// spinning from 360 to 0 degrees over 2 seconds.
												float lp = (480-mDoor1TextureRegion.getWidth())/2-5;
												door1.registerEntityModifier(
														new ParallelEntityModifier(
																new MoveXModifier(2, lp, lp-mDoor1TextureRegion.getWidth()-50),
																new RotationModifier(2, 360, 0) ));
												pulsante.setVisible(false);
												occhio.setVisible(false);
												occhio1.setVisible(false);
												// From here door2 answers touches instead of door1,
												// and its ACTION_DOWN leads to the next level.
												scene.registerTouchArea(door2);
												scene.unregisterTouchArea(door1);
											}
										});
										//Avanti
									}
								}
							};
							
							tempo.start();
							// Set right after start so another ACTION_DOWN during the hold does
							// not start a second timer.
							toccato = true;
							}
						}
					});

									
					break;

				case TouchEvent.ACTION_UP:
					System.out.println("ACTION_UP");
					// Release clears all press state and hides the eyes, so the full five seconds
					// must be held in one press.
					mGrabbed = false;
					toccato = false;
					occhio.setAlpha(0);
					occhio1.setAlpha(0);
					if (tempo != null)
						tempo.cancel();
				}
				return true;
			}
		};
		
		pulsante.animate(500);
		mPulsanteTextureAtlas.load();
		pulsante.setZIndex(4);
		//ERBA
		mErbaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		mErbaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mErbaTextureAtlas, SceneManager.core, "erba.png", 0, 0);
		mErbaTextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mDoor2TextureAtlas, mPulsanteTextureAtlas, mErbaTextureAtlas);
		
		// Draggable sprite drawn over the button (z-index 5 against 4) at almost the same
		// position.
		erba = new Sprite(50 ,520 , mErbaTextureRegion, SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Enlarged while held and back to scale 1 on release.
					setScale(1.5f);
					mGrabbed = true;
					break;

				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						// Centres the sprite under the finger using its unscaled width and height.
						setPosition(pSceneTouchEvent.getX() -
								getWidth() / 2, pSceneTouchEvent.getY() -
								erba.getHeight() / 2);
					}
					break;
					
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						setScale(1);
					}
					break;
				}
				return true;
			}
		};
		erba.setZIndex(5);
		scene.registerTouchArea(erba);
		scene.attachChild(erba);		
		
		scene.attachChild(pulsante);
		scene.registerTouchArea(pulsante);
		
		// Binding on ACTION_DOWN keeps the following MOVE and UP events with the sprite that got
		// the press, so the button sees its own release and a fast drag does not lose the grass.
		scene.setTouchAreaBindingOnActionDownEnabled(true);		
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

		// Eyes are created last and start fully transparent; only timer ticks make them visible.
		accendiOcchi();

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		scene.unregisterTouchArea(erba);
		scene.unregisterTouchArea(pulsante);
		// Disposes only when the scene is not already disposed, so a repeated unload does not
		// dispose it twice.
		if (!scene.isDisposed()){
			scene.dispose();
		}

		
	}
	
	private void accendiOcchi() {

		mOcchioTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		mOcchioTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOcchioTextureAtlas, SceneManager.core, "occhio2.png", 0, 0);
		mOcchioTextureAtlas.load();

		mOcchio1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Both eyes load the same image into separate 32x32 atlases.
		mOcchio1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOcchio1TextureAtlas, SceneManager.core, "occhio2.png", 0, 0);
		mOcchio1TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mOcchioTextureAtlas, mOcchio1TextureAtlas);

		occhio = new Sprite(178 , 273 , mOcchioTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		occhio1 = new Sprite(266 , 273 , mOcchio1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		occhio.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(occhio);
		occhio.setZIndex(4);
		occhio.setAlpha(0);
		
		occhio1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(occhio1);
		occhio1.setZIndex(4);
		occhio1.setAlpha(0);
	
	}



	
	/**
	 * Passes this scene's number to SceneManager.loadScene, disposes this scene, then records the
	 * number with Utility.setNextLevel.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}
}
