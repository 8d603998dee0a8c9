/*
 * Runs one puzzle screen built on AndEngine: load() builds the scene, puts the sword sprite in
 * inventory slot 0 and listens on the accelerometer. A shake plays the dragon-head animation and
 * fire, then makes the eight pieces draggable. Each piece snaps to its target in index order, and
 * placing all eight reveals the dragon body. Three ACTION_UP taps on the body while slot 0 reports
 * state 2 trigger explosions and make door1 tappable. Door1 slides away and enables door2, which
 * loads the next level. All progress lives in the counters spostamento and dragoColpito, which
 * init() resets.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.CountDownTimer;
import android.os.Handler;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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

public class Scene21 implements SaccaListener, IOnAreaTouchListener {
													
	/**
	 * Scene number passed to the inventory setup, to SceneManager.loadScene and to
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 21;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1,door2,spada;
	SpriteParticleSystem particleSystem,fontanella;
	AnimatedSprite testadrago,drago;
	TiledTextureRegion dragoTR,testadragoTR;
	private BitmapTextureAtlas spadaTA,testadragoTA,dragoTA,mdoor2TA;
	private ITextureRegion spadaTR,mdoor2TR;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	boolean finito=false;
	int durataTimer = 5000;
	BitmapTextureAtlas[] dTA = new BitmapTextureAtlas[8];
	ITextureRegion[] dTR = new ITextureRegion[8];
	Sprite [] p= new Sprite[8];
	public CountDownTimer tempo =null;
	/**
	 * Start and target coordinates, indexed like p, dTA and dTR: piece i starts at
	 * (posizioneInizialeRX[i], posizioneInizialeRY[i]) and snaps to (posizioneFinaleRX[i],
	 * posizioneFinaleRY[i]).
	 */
	int[] posizioneInizialeRX ={390,265,260,295,400,345,350,350};
	int[] posizioneInizialeRY={400,450,276,500,480,460,520,400};
	int[] posizioneFinaleRX ={92,218,158,99,31,26,34,187};
	int[] posizioneFinaleRY ={440,534,303,348,254,102,000,000};
	/**
	 * Hit counter on the dragon body: -1 before any hit, then 0 and 1, and 2 after the third hit,
	 * which stops further hits.
	 */
	int dragoColpito=-1;
	/**
	 * Half-width of the snap window in checkOK, in scene pixels.
	 */
	int deltaX=15;
	int deltaY=15;
	/**
	 * Number of pieces placed so far, which is also the index of the only piece that can be placed
	 * next.
	 */
	int spostamento=0;
	
	private void init() {
		// Resets the progress counters so a new load starts with no pieces placed, no hits and the
		// puzzle not finished.
		this.spostamento=0;	
		this.finito=false;
		this.tempo =null;
        this.dragoColpito=-1;
	}
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		//BACKGROUND
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene21/");
		try {
		    final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene21/bg.png");
				}
			});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg);
			bg.setZIndex(3);
		} catch(IOException e) {
		    e.printStackTrace();
		}
				
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);     
		mDoor1TextureAtlas.load();
		this.door1 = new Sprite(160,230,mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		this.door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(this.door1);
		this.door1.setZIndex(2);
		
		testadragoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),1024, 1024, TextureOptions.BILINEAR);
		testadragoTR= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(testadragoTA, SceneManager.core, "testadrago.png", 0, 0,2,2);
		testadragoTA.load();
		this.testadrago = new AnimatedSprite(-100, 200,testadragoTR, SceneManager.core.getVertexBufferObjectManager());
		this.testadrago.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(testadrago);
		testadrago.setZIndex(8);
		
		dragoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512, 512, TextureOptions.BILINEAR);
		dragoTR= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(dragoTA, SceneManager.core, "drago.png", 0, 0,2,1);
		dragoTA.load();
		this.drago = new AnimatedSprite(110, 210,dragoTR, SceneManager.core.getVertexBufferObjectManager());
		// Loops the two body frames every 500 ms while the body stays at alpha 0 until checkfinito
		// fades it in.
		this.drago.animate(500);
		this.drago.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		this.drago.setAlpha(0);
		scene.attachChild(drago);
		this.drago.setZIndex(9);
		
		// The pieces are attached here but not yet registered as touch areas, so they cannot be
		// dragged until the shake callback registers them.
		for(int i=0;i<p.length;i++){
			this.dTA[i]= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512,512, TextureOptions.BILINEAR);
			this.dTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.dTA[i], SceneManager.core, "p"+i+".png", 0, 0);     
			this.dTA[i].load();
			p[i]= new Sprite(posizioneInizialeRX[i],posizioneInizialeRY[i],dTR[i],SceneManager.core.getVertexBufferObjectManager()){
				// Set only by an ACTION_DOWN on this piece, so a drag that starts elsewhere cannot
				// move it or trigger placement.
				boolean mGrabbed=false;
				@Override
				public boolean onAreaTouched(
						TouchEvent pSceneTouchEvent,float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					
					 switch (pSceneTouchEvent.getAction()){
				      case TouchEvent.ACTION_DOWN:
				       mGrabbed=true;
				       return true;
				      // When mGrabbed is false, ACTION_UP falls through to the ACTION_MOVE check,
				      // which fails too, so the method returns false.
				      case TouchEvent.ACTION_UP:
				    	  if(mGrabbed) {
				                mGrabbed = false;
				                verificaCollisione(this);
				                checkfinito();
				                return true;
				          }
				      case TouchEvent.ACTION_MOVE:
				    	  if(mGrabbed){
				    		  // Centres the piece on the finger, because setPosition takes the
				    		  // top-left corner.
				    		  this.setPosition(pSceneTouchEvent.getX()-this.getWidth()/2,pSceneTouchEvent.getY()-this.getHeight()/2);
				  				return true;
				    	  }
				     }
					return false;
				}
			};
			p[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(p[i]);
			p[i].setZIndex(7);
			
		}
		// Resets the base path so door2 loads portanera2.png from gfx/, while the sword uses the
		// scene21/ prefix explicitly.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);     
		this.mdoor2TA.load();
		this.door2 = new Sprite(155,180,mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		this.door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(1);
		scene.attachChild(this.door2);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.spadaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),128, 128, TextureOptions.BILINEAR);
		this.spadaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.spadaTA, SceneManager.core, "scene21/spada.png", 0, 0);
		this.spadaTA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, testadragoTA, dragoTA, mdoor2TA, spadaTA);
		SceneManager.unloadTexturesWith(scene, dTA);
		this.spada = new Sprite(160, 230,this.spadaTR, SceneManager.core.getVertexBufferObjectManager());
		this.spada.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(this.spada);
		this.spada.setZIndex(2);
		
		scene.registerTouchArea(spada);
		// Binding on down and move keeps sending a drag to the area where it began, even when a
		// fast finger leaves the sprite.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// Applies the z-indices: door2 at 1, door1 and sword at 2, background at 3, pieces at 7,
		// head at 8, body at 9.
		scene.sortChildren();
		SaccaSingleton.getInstance().inserisciOggetto(0, spada);
		
		
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
		
		
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();     
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

		public void onShake() {
			SuoniSingleton.getInstance().playViolini();
			// Three head frames of 1000, 3000 and 3000 ms, played with loop count 0; frame index 2
			// starts at 1000 + 3000 = 4000 ms, and the whole run lasts 7000 ms, the same delay
			// dragoSveglio waits before hiding the head.
			final long []duration = new long[] { 1000, 3000, 3000};
			testadrago.animate(duration, 0, new AnimatedSprite.IAnimationListener() {

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					
				
				}

				@Override
				public void onAnimationStarted(
						AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
					
				
				}

				@Override
				public void onAnimationLoopFinished(
						AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
						int pInitialLoopCount) {
					
				
				}

				@Override
				public void onAnimationFrameChanged(
						AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
						int pNewFrameIndex) {
					if(pNewFrameIndex==2){
						SuoniSingleton.getInstance().playFire();
				    	//effetto fuoco a terra
						particleSystem = ParticlesSingleton.getInstance().bigfire(100, 390, 300, 50, scene,8);
					}
					
				}
			});
			dragoSveglio();
			//riattiva i pezzi del drago
			SceneManager.core.runOnUpdateThread(new Runnable() {
				public void run() {
					for (int i=0; i<p.length; i++){
						scene.registerTouchArea(p[i]);
					}
					scene.sortChildren();
				}
			});
			// Unregistering here makes the shake sequence fire only once per load.
			mSensorManager.unregisterListener(mSensorListener);
		}
		});
		
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
		scene.setOnAreaTouchListener(this);
	}
	private void fineAnimazione(){
		// Enables door1 only now, so the exit opens only after the third hit on the dragon.
		scene.registerTouchArea(door1);
		this.drago.registerEntityModifier(new FadeOutModifier(3));
		ParticlesSingleton.getInstance().createExplosion(200, 350, scene, 10);
		ParticlesSingleton.getInstance().createExplosion(250, 290, scene, 10);
		ParticlesSingleton.getInstance().createExplosion(180, 420, scene, 10);
		for (int i=0; i<p.length; i++){
			p[i].setVisible(false);
		}
		scene.unregisterTouchArea(drago);
		scene.sortChildren();
	}
	private void dragoSveglio(){
		// Waits 7000 ms on an Android Handler, then posts the hide to the update thread so scene
		// changes stay on that thread.
		Handler handler = new Handler();
	       handler.postDelayed(new Runnable(){
	           public void run() {
				SceneManager.core.runOnUpdateThread(new Runnable() {
					public void run() {
						testadrago.setVisible(false);
						scene.sortChildren();
					}
				});
	           }
	       }, 7000);
	}
	private void finefuoco(){
		// One-shot timer: after 2 seconds it detaches the fire and unregisters itself, so the
		// callback does not repeat.
		scene.registerUpdateHandler(new TimerHandler(2,new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler)
			{
				particleSystem.detachSelf();
				scene.unregisterUpdateHandler(pTimerHandler);
			}
		}));
	}
	private void checkfinito() {
		// Runs after every drop, but only acts once all eight pieces are placed.
		if(this.spostamento==p.length){
			this.finito=true;
			SuoniSingleton.getInstance().playCampanelle();
			//effetto acqua sul drago
	    	fontanella = ParticlesSingleton.getInstance().fontanella(225, 80, scene, 8);
			// Requires particleSystem to have been set by the shake's fire frame; the fire fades
			// after a 2 second delay while finefuoco also detaches it after 2 seconds.
			this.particleSystem.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(2),new AlphaModifier(3, 1.0f, 0.0f) ));
			this.finefuoco();
			//animazione finale drago
			this.drago.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(2),new ScaleModifier(2, 2, 1),new AlphaModifier(2, 0.0f, 1))); 
			scene.registerTouchArea(drago);
			this.drago.setZIndex(9);
			scene.sortChildren();
		}
		
	}
	private void verificaCollisione(Sprite sprite) {
		// The caller always passes one of the p sprites, so the search always sets index.
		int index=-1;
		for(int i=0;i<p.length;i++){
			if(p[i]==sprite){
				index=i;
				break;
			}
		}
		// index <= spostamento allows only the next piece in order: with spostamento 2, p[2] may
		// snap, while p[0] and p[1] are already unregistered and p[3] onward are rejected.
		if (index<(this.spostamento+1)) {
			if (checkOK(p[index],posizioneFinaleRX[index],posizioneFinaleRY[index])) {
				SuoniSingleton.getInstance().playAggancio();
				this.spostamento++;
				p[index].setPosition(posizioneFinaleRX[index],posizioneFinaleRY[index]);
				// Unregistering locks a placed piece in place and stops it being counted twice.
				scene.unregisterTouchArea(p[index]);
			}
		}
	}

	private boolean checkOK(Sprite box, int x, int y) {
		// Strict bounds give an open window of plus or minus 15 px: for target (92, 440), a drop
		// at (100, 430) passes, while x = 107 fails because 107 < 107 is false.
		if ((box.getX() > (x - deltaX)) && (box.getX() < (x + deltaX)) && (box.getY() > (y - deltaY))
				&& (box.getY() < (y + deltaY))) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float X, float Y) {
		
		// Only ACTION_UP changes state here; DOWN and MOVE events return false.
		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP){
			// A sword tap flips slot 0 between state 1 and state 2 through selezionaOggetto and
			// deselezionaOggetto.
			if(pTouchArea==this.spada && SaccaSingleton.getInstance().getSelezionato(0)==1){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			}else if(pTouchArea==this.spada && SaccaSingleton.getInstance().getSelezionato(0)==2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}else if(pTouchArea==this.door1){
				// Centres the door on a 480 px width and shifts it 5 px left; with a region 160
				// wide it would start at (480 - 160) / 2 - 5 = 155 and slide to -5 while fading
				// out over 2 seconds.
				float destinationX = (480 - mDoor1TextureRegion.getWidth()) /2 - 5;
				this.door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2),new MoveXModifier(2, destinationX, destinationX - mDoor1TextureRegion.getWidth())));
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(this.door2);
				// This branch falls through to return false, unlike the other handled branches.
				scene.unregisterTouchArea(door1);
			}else if(pTouchArea==this.door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}else if(pTouchArea==this.drago && this.dragoColpito<2){
				if(SaccaSingleton.getInstance().getSelezionato(0)==2){
					if (this.dragoColpito ==-1){
						// Relies on fontanella having been created by checkfinito, which is true
						// once the body is a touch area.
						fontanella.detachSelf();
						this.drago.setColor(Color.YELLOW);
						SuoniSingleton.getInstance().playViolini();
					}else if(this.dragoColpito==0){
						this.drago.setColor(Color.RED);
						SuoniSingleton.getInstance().playViolini();
					}else if(this.dragoColpito==1){
						SuoniSingleton.getInstance().playViolini();
						fineAnimazione();
						
					}
				this.dragoColpito+=1;
				return true;
				}
				
			}
							
		}
		return false;
	}
	@Override
	public Scene run() {
		return scene;
	}


	@Override
	public void unload() {
		// Disposal is guarded so unload can run again without disposing twice; the sensor listener
		// is also unregistered here in case no shake ever happened.
		if(!scene.isDisposed()){
			scene.dispose();
		}
		mSensorManager.unregisterListener(mSensorListener);
	}
	private void nextLevel() {
		// The next scene is loaded before this one is disposed by unload.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
