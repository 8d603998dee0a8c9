/*
 * Runs a tilt puzzle in which an engine update handler moves two balls from accelerometer
 * readings, one only along x and one only along y, and checks every frame whether they overlap.
 * While they overlap, a ten-second countdown on the UI thread fades in three green markers, and
 * separating the balls cancels it. When the countdown finishes it sets finito and hides the balls,
 * cross and markers. That lets the front door slide open on touch, and the door behind it then
 * leads on through nextLevel. The acceleration callback only stores integer speeds that the
 * per-frame handler reads, and load must run before run, onAreaTouched or unload touch the scene.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;
import com.vallalor.gates.common.VibrationSingleton;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL11;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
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

public class Scene6 implements IOnAreaTouchListener, IAccelerationListener, SaccaListener {
	/**
	 * Passed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel as this scene's
	 * number.
	 */
	private static int NUM_SCENA = 6;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private BitmapTextureAtlas mVerdeTextureAtlas;
	private ITextureRegion mVerdeTextureRegion;
	private Sprite verde1,verde2,verde3;
	private Sprite door2;
	private ITextureRegion mPalla1TextureRegion;
	private Sprite palla1;
	private BitmapTextureAtlas mPalla1TextureAtlas;
	private BitmapTextureAtlas mPalla2TextureAtlas;
	private ITextureRegion mPalla2TextureRegion;
	private Sprite palla2;
	private ITextureRegion mCroceTextureRegion;
	private BitmapTextureAtlas mCroceTextureAtlas;
	private Sprite croce;
	private BitmapTextureAtlas mPortaNeraTextureAtlas;
	private ITextureRegion mPortaNeraTextureRegion;
	AnimatedSprite ghost;
    private BitmapTextureAtlas ghostTa;
    private TiledTextureRegion ghostTR;
	PathModifier.Path path;
	/**
	 * Countdown length in milliseconds, also used as the divisor that turns remaining time into
	 * marker alpha.
	 */
	int durataTimer=10000;
	/**
	 * Null while no countdown exists; after onFinish it stays non-null until the balls separate or
	 * init runs, which keeps checkCollisione from starting another one.
	 */
	public CountDownTimer tempo = null;
	/**
	 * Set only by the countdown's onFinish and reset by init; both door branches of onAreaTouched
	 * require it.
	 */
	boolean finito=false;
	boolean toccato;
	Rectangle obiettivo;
	IUpdateHandler movimentoHandler;
	private SensorManager sensorManager;
	/**
	 * accellerometerSpeedX drives palla2 vertically and accellerometerSpeedY drives palla1
	 * horizontally, despite the axis letters.
	 */
	private int accellerometerSpeedX;
    private int accellerometerSpeedY;
     /**
      * Nine ghost path points; the first and last are both (10,300), the ghost's start position,
      * so each loop begins where the previous one ended.
      */
     float[] X={10,100,350,150,150,10,300,200,10};
     float[] Y={300,100,400,110,300,200,200,10,300};

    /**
     * Scratch positions, re-read from the sprites at the start of every update that moves them.
     */
    private float palla2Y=0;
    private float palla1X=0;
    
    
	/**
	 * Resets the per-run state at each load, so a reloaded scene starts with closed doors and no
	 * countdown.
	 */
	private void init(){
		tempo = null;
		toccato=false;
		finito=false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene,this, NUM_SCENA);
		
	    // The background below is opened directly from assets, but this base path governs the
	    // createFromAsset calls that follow, until it is switched to "gfx/" further down.
	    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene6/");
	    try {
	    	ITexture bgTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
		      		@Override
		      		public InputStream open() throws IOException {
		      			return SceneManager.core.getAssets().open("gfx/scene6/2palle.png");
		      			}});
		      	bgTexture.load();
		      	SceneManager.unloadTexturesWith(scene, bgTexture);
		      	mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(bgTexture);
		      	final Sprite bg = new Sprite(0,0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		      	scene.attachChild(bg);
		      	bg.setZIndex(3);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    
	    mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512,TextureOptions.BILINEAR);
	    mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "2palleDoor.png", 0, 0);
	    mDoor1TextureAtlas.load();
	    // door1 and door2 share one position, so door2 is exposed once door1 slides away; at this
	    // point door1 is the only registered touch area.
	    door1 = new Sprite(130+8,139+0, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    door1.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); 
	    scene.attachChild(door1);
	    scene.registerTouchArea(door1);
	    door1.setZIndex(2);
	    
    	sensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
    	// Routes acceleration events to onAccelerationChanged, which only stores speeds for the
    	// update handler.
    	SceneManager.core.enableSensoriAcc(this);
	    movimentoHandler = new IUpdateHandler() {
	        	@Override
	            public void onUpdate(float pSecondsElapsed) { //Aggiorna posizioni e controlla collisioni
	                updateSpritePosition();
	                checkCollisione();
	            }
	            @Override
	            public void reset() {
	            }
	        };
	        // Registered on the engine rather than the scene, so it keeps running until unload
	        // unregisters it.
	        SceneManager.core.getEngine().registerUpdateHandler(movimentoHandler);
	    
	    
	    mPalla1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64,TextureOptions.BILINEAR);
	    mPalla1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPalla1TextureAtlas, SceneManager.core, "ball1.png", 0, 0);
	    mPalla1TextureAtlas.load();
	    
	    mPalla2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64,TextureOptions.BILINEAR);
	    mPalla2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPalla2TextureAtlas, SceneManager.core, "ball1.png", 0, 0);
	    mPalla2TextureAtlas.load();
	    
	    palla1 = new Sprite(70, 125, mPalla1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    scene.attachChild(palla1);
	    // palla2 starts at y 600, beyond the 435 limit; the first frame with any nonzero speed
	    // pulls it to 435 through the clamps in updateSpritePosition.
	    palla2 = new Sprite(224, 600, mPalla2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    scene.attachChild(palla2);
	    palla1.setZIndex(6);
	    palla2.setZIndex(6);
	    
	    
	    mVerdeTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64,TextureOptions.BILINEAR);
	    mVerdeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mVerdeTextureAtlas, SceneManager.core, "time_green.png", 0, 0);
	    mVerdeTextureAtlas.load();
	    verde1 = new Sprite(220, 20, mVerdeTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    verde1.setZIndex(5);
	    // Markers start fully transparent; each countdown tick raises their alpha toward 1.
	    verde1.setAlpha(0.f);
	    scene.attachChild(verde1);
	    verde2 = new Sprite(70, 20, mVerdeTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    verde2.setZIndex(5);
	    verde2.setAlpha(0.f);
	    scene.attachChild(verde2);
	    verde3 = new Sprite(365, 20, mVerdeTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    verde3.setZIndex(5);
	    verde3.setAlpha(0.f);
	    scene.attachChild(verde3);
	    
	    mCroceTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024,TextureOptions.BILINEAR);
	    mCroceTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCroceTextureAtlas, SceneManager.core, "croce.png", 0, 0);
	    mCroceTextureAtlas.load();
	    croce = new Sprite(100,55, mCroceTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    croce.setZIndex(4);
	    scene.attachChild(croce);
	    
	    ///////////////////////GHOST
	    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	    ghostTa = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512, 128, TextureOptions.BILINEAR);
	    // Two frames side by side, one row; animate(500) shows each frame for 500 ms in turn.
	    ghostTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.ghostTa, SceneManager.core, "ghost.png", 0, 0, 2,1);
	    ghostTa.load();
	    ghost = new AnimatedSprite(10, 300, ghostTR, SceneManager.core.getVertexBufferObjectManager());
	    ghost.animate(500); //Animazione
	    
	    path = new PathModifier.Path(X,Y);
		// The parallel group lasts as long as its longest child, the 16-second path, and the loop
		// repeats that group indefinitely.
		LoopEntityModifier mdf=new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(
    			new PathModifier(16, path), new AlphaModifier(4, 0.2f, 0.6f), new AlphaModifier(4, 0.6f, 0.2f)
    			)));
	    ghost.registerEntityModifier(mdf);
	    ghost.setZIndex(7);
	    scene.attachChild(ghost);
	    
	    mPortaNeraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,TextureOptions.BILINEAR);
	    mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPortaNeraTextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
	    mPortaNeraTextureAtlas.load();
	    SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mPalla1TextureAtlas, mPalla2TextureAtlas, mVerdeTextureAtlas,
	    		mCroceTextureAtlas, ghostTa, mPortaNeraTextureAtlas);
	    door2 = new Sprite(130+8,139+0, mPortaNeraTextureRegion, SceneManager.core.getVertexBufferObjectManager());
	    door2.setZIndex(1);
		scene.attachChild(door2);
	    // Applies the z indexes set above: door2 lowest, then door1, background, cross, markers,
	    // balls and the ghost on top.
	    scene.sortChildren();
	    scene.setTouchAreaBindingOnActionDownEnabled(true);

		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public Scene run() {
		return scene;
	}
	
	@Override
	public void unload() {
		// Stops acceleration callbacks, the movement handler and a running countdown before the
		// scene is disposed.
		SceneManager.core.disableSensoriAcc();
		SceneManager.core.getEngine().unregisterUpdateHandler(movimentoHandler);
		if (tempo != null)
			tempo.cancel();
		if (!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled, so moves and releases never open a door.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			if (pTouchArea == door1 && finito) {
				SuoniSingleton.getInstance().playAperturaPorta();
				// Slides door1 left by its own texture width over two seconds, then swaps touch
				// areas so the next touch can only hit door2.
				door1.registerEntityModifier(new MoveXModifier(2f, 130, 130-mDoor1TextureRegion.getWidth()));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			}
			else if (pTouchArea == door2 && finito) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		return false;
	}
	
	private void updateSpritePosition() {
        // palla1 only slides horizontally and palla2 only vertically. Integer speeds of 0 on both
        // axes skip the update entirely.
        if (accellerometerSpeedX != 0 || accellerometerSpeedY != 0) {
            palla1X = palla1.getX();
            palla2Y = palla2.getY();
            
            // When the ball lies between the limits both checks pass, so the half step is applied
            // twice: with palla2Y 200 and speed -8 it becomes 204, then 208.
            if (palla2Y >= 45) {
            	palla2Y -= accellerometerSpeedX * 0.5f;
            } else {
                palla2Y = 45;
            }
            if (palla2Y <= 435) {
            	palla2Y -= accellerometerSpeedX * 0.5f;
            } else {
                palla2Y = 435;
            }
            if (palla1X >= 84) {
            	palla1X += accellerometerSpeedY * 0.5f;
            } else {
                palla1X = 84;
            }
            if (palla1X <= 380) {
            	palla1X += accellerometerSpeedY * 0.5f;
            } else {
                palla1X = 380;
            }
    	    // Catches overshoot from the steps above: palla2Y 434 with speed -8 reaches 438 after
    	    // the first step, skips the second, and is clamped back to 435 here.
    	    if (palla2Y < 45)
    	    	palla2Y = 45;
    	    else if (palla2Y > 435)
    	    	palla2Y = 435;
    	    if (palla1X < 84)
    	    	palla1X = 84;
    	    else if (palla1X > 380)
    	    	palla1X = 380;
            
            // Each ball keeps its other coordinate, so palla1 never changes y and palla2 never
            // changes x.
            palla1.setPosition(palla1X, palla1.getY());
            palla2.setPosition(palla2.getX(), palla2Y);
        }
    }
	
    private void checkCollisione() {
    	// Evaluated every frame, so the countdown runs only while the balls stay in contact.
    	if (palla1.collidesWith(palla2)) {
    		toccato=true;
    	}
    	else {
    		//cancella un timer precedente in corso se c'e
    		toccato=false;
    		// Cancelling restarts progress from zero next time; the markers keep their last alpha
    		// until a new countdown's first tick overwrites it.
    		if (tempo!=null)
    		tempo.cancel();
    		tempo=null;
    	}
    	if (tempo==null && toccato) {
		// CountDownTimer delivers its callbacks through a Handler bound to the creating thread's
		// Looper, so it is built on the UI thread rather than the engine's update thread.
		SceneManager.core.runOnUiThread(new Runnable() {		//fallo solo se ha toccato
			@Override
			public void run() {
				// Frames before the first of these runs post it again; only that first one starts
				// a countdown.
				if (tempo != null) return;
				tempo = new CountDownTimer(durataTimer, 100) {
				     public void onTick(long millisUntilFinished) {
				    	 // Alpha grows linearly with elapsed time: with 7500 ms remaining, (10000
				    	 // - 7500) / 10000 gives 0.25.
				    	 verde1.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
				    	 verde2.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
				    	 verde3.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
				    	 VibrationSingleton.getInstance().vibra(20);
				     }
				     // Sets all three markers to full alpha before hiding them, then opens the way
				     // to the doors by setting finito.
				     public void onFinish() {
				    	 SuoniSingleton.getInstance().playViolini();
				    	 verde1.setAlpha(1.f);
				    	 verde2.setAlpha(1.f);
				    	 verde3.setAlpha(1.f);
				    	 finito=true;
				    	 croce.setVisible(false);
				    	 palla1.setVisible(false);
				    	 palla2.setVisible(false);
				    	 verde1.setVisible(false);
				    	 verde2.setVisible(false);
				    	 verde3.setVisible(false);
				     }
				  };
				  tempo.start();
			}
		});
    	}
    }
    
	private void nextLevel() {
		// Asks SceneManager to load with this scene's number before unload releases the sensor,
		// handler, countdown and Scene, then records the level through Utility.
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}
	
	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// The int cast truncates toward zero, so readings between -1 and 1 give no movement; a Y
		// reading of 3.6 gives accellerometerSpeedX -3, which moves palla2 down by 3 per frame.
		accellerometerSpeedX = (int) -pAccelerationData.getY();
        accellerometerSpeedY = (int) pAccelerationData.getX();
	}
}
