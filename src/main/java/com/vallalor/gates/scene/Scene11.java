/*
 * Runs one puzzle room: the player drags wood into the fireplace, then shakes the device to light
 * it, which fades the dark overlay. With the fire lit, tapping the chest opens it and releases
 * four shapes that must be dropped on their targets in a fixed order: square, circle, triangle,
 * half-shape. The counter `spostamento` tracks that order, and an update handler re-runs the
 * placement checks every frame until all four are placed. Finishing fades the props out and
 * unlocks the door, which slides aside to reveal a second door that loads the next level. `load`
 * must run before `run` or `unload`, since it creates every entity, listener and handler they use.
 */
package com.vallalor.gates.scene;

import javax.microedition.khronos.opengles.GL11;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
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

public class Scene11 implements IOnAreaTouchListener, IOnSceneTouchListener, SaccaListener{
	
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	Rectangle copertura;
	/**
	 * Set once the chest has been opened, so a second tap cannot replay the sound, the shape
	 * entrance or the stars.
	 */
	boolean aperto = false;
	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door2;
	private BitmapTextureAtlas mPortaNeraTextureAtlas;
	private ITextureRegion mPortaNeraTextureRegion;

	private BitmapTextureAtlas mBauleTextureAtlas;
	private TiledTextureRegion mBauleTextureRegion;
	AnimatedSprite baule;
	Text text;
    /**
     * Passed to the inventory set-up, to `SceneManager.loadScene` and to `Utility.setNextLevel`.
     */
    private static int NUM_SCENA = 11;
	/**
	 * Polls the wood and shape checks each frame, and unregisters itself from `checkfinito` once
	 * all four shapes are placed.
	 */
	IUpdateHandler collisioneHandler;
	private Sprite legna;
	private BitmapTextureAtlas mLegnaTextureAtlas;
	private ITextureRegion mLegnaTextureRegion;
	private BitmapTextureAtlas mTriaTextureAtlas;
	private ITextureRegion mTriaTextureRegion;
	private Sprite tria;
	private BitmapTextureAtlas mRectTextureAtlas;
	private ITextureRegion mRectTextureRegion;
	private Sprite rect;
	private Sprite rect1;
	private ITextureRegion mRect1TextureRegion;
	private BitmapTextureAtlas mRect1TextureAtlas;
	private BitmapTextureAtlas mSemiTextureAtlas;
	private ITextureRegion mSemiTextureRegion;
	private Sprite semi;
	private BitmapTextureAtlas mCircleTextureAtlas;
	private ITextureRegion mCircleTextureRegion;
	private Sprite cerchio;
	private BitmapTextureAtlas mCircle1TextureAtlas;
	private ITextureRegion mCircle1TextureRegion;
	private Sprite cerchio1;
	private Sprite camino;
	private ITextureRegion mCaminoTextureRegion;
	private BitmapTextureAtlas mCaminoTextureAtlas;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	/**
	 * Invisible 140x140 hit box inside the fireplace; the wood counts as placed as soon as it
	 * overlaps this box.
	 */
	Rectangle rectangleCamino;
	
	/**
	 * Per-shape lock flags: once set, the drag handler ignores touches and the placement check
	 * skips that shape.
	 */
	boolean recttoccato;
	boolean circletoccato;
	boolean semitoccato;
	boolean triatoccato;
	boolean legnatoccata;
	boolean finito;
	boolean fuocato;
	/**
	 * Number of shapes locked so far, from 0 to 4; each placement check also requires a specific
	 * value, which is what enforces the order.
	 */
	int spostamento = 0;
	SpriteParticleSystem fuocoCamino;
	SpriteParticleSystem stelleParticle;
	/**
	 * Invisible 120x80 target for the half-shape, drawn transparent so only its bounds matter.
	 */
	Rectangle semiRect;
	
	/**
	 * Resets all progress, so reloading the scene after leaving it starts the puzzle from the
	 * beginning.
	 */
	private void init(){
		spostamento = 0;
		legnatoccata = false;
		triatoccato = false;
		recttoccato = false;
		circletoccato = false;
		semitoccato = false;
		finito = false;
		fuocato = false;
		aperto = false;
		
	}
	@Override
	public void load() {
		// load di tutte le texture, model, sound principali necessarie
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene11/");
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener()
			{
				@Override
				public InputStream open() throws IOException
				{
					return SceneManager.core.getAssets().open("gfx/scene11/caminobg1.png");
				}
			});
			backgroundTexture.load();
			// The background texture is passed to `SceneManager` together with this scene, just
			// like the atlases further down.
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			
			Sprite background = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			background.setZIndex(3);
			
		} catch (IOException e) {
			// If the background asset fails to open, the scene is still built, just without a
			// background sprite.
			e.printStackTrace();
		}
		// Black overlay at 70% opacity over the full 480x620 area, at z 7 so it darkens the
		// background, chest and fireplace. It stays until the fire starts, then fades out over 3
		// seconds.
		copertura = new Rectangle(0, 0, 480, 620, SceneManager.core.getVertexBufferObjectManager());
		copertura.setColor(Color.BLACK);
		copertura.setAlpha(0.7f);
		copertura.setZIndex(7);
		scene.attachChild(copertura);
		
		
		
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "doorcamino1.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		door1 = new Sprite(160, 280, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);
		// The door is touchable from the start, but `onAreaTouched` only opens it once `finito` is
		// true.
		scene.registerTouchArea(door1);
		
		this.mLegnaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mLegnaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mLegnaTextureAtlas, SceneManager.core, "legna.png", 0, 0);
		this.mLegnaTextureAtlas.load();
		// Drag handler shared in form by all four movable pieces: press scales up to 1.5 and
		// grabs, move follows the finger, release drops and restores scale 1.
		legna = new Sprite(10, 567, mLegnaTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			
			@Override 
			public boolean onAreaTouched(final TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				  // After the wood is locked in the fireplace, every touch is swallowed here, so
				  // it can no longer be moved.
				  if(!legnatoccata){
					  switch (event.getAction()) {
					  case TouchEvent.ACTION_DOWN:
						  setScale(1.5f); 
						  mGrabbed = true;
						  break;
					  case TouchEvent.ACTION_MOVE:
						  if(mGrabbed) {
							  // Centers the sprite under the finger using its unscaled size; for
							  // example, with a 128-wide sprite and a touch at x 300, x becomes
							  // 236.
							  this.setPosition(event.getX() - this.getWidth() / 2, event.getY() - legna.getHeight() / 2);
						  }
						  break;
					  case TouchEvent.ACTION_UP:
						  if(mGrabbed) {
							  mGrabbed = false;
							  setScale(1);
						  }
						  break;
					  } 
				  }
				  return true;
			}
		};
		legna.setZIndex(7);
		scene.registerTouchArea(legna);
		scene.attachChild(legna);
		// Binds move and release events to the area that received the press, so a quick drag
		// doesn't lose the piece when the finger outruns it.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		

		this.mBauleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 128, TextureOptions.BILINEAR);
		// Two frames side by side in one 512x128 atlas: frame 0 is shown at start, and frame 1 is
		// shown after the chest is tapped open.
		this.mBauleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mBauleTextureAtlas, SceneManager.core, "baule.png", 0, 0, 2, 1);
		this.mBauleTextureAtlas.load();
		
		baule = new AnimatedSprite(350, 480, mBauleTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		baule.setZIndex(6);
		// The chest is touchable at all times, but the tap is only acted on after the fire is lit.
		scene.registerTouchArea(baule);
		scene.attachChild(baule);
		
		mTriaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),  64, 64, TextureOptions.BILINEAR);
		mTriaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTriaTextureAtlas, SceneManager.core, "tria.png", 0, 0);
		mTriaTextureAtlas.load();	
		tria = new Sprite(380, 200, mTriaTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			@Override 
			public boolean onAreaTouched(final TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				  if(!triatoccato){
					  switch (event.getAction()) {
					  case TouchEvent.ACTION_DOWN:
						  setScale(1.5f); 
						  mGrabbed = true;
						  break;
					  case TouchEvent.ACTION_MOVE:
						  if(mGrabbed) {
							  this.setPosition(event.getX() - this.getWidth() / 2, event.getY() - tria.getHeight() / 2);
						  }
						  break;
					  case TouchEvent.ACTION_UP:
						  if(mGrabbed) {
							  mGrabbed = false;
							  setScale(1);
						  }
						  break;
					  } 
				  }
				  return true;
			}
		};
		tria.setZIndex(8);
		// Fully transparent and not registered as a touch area: the shape stays hidden and inert
		// until `esciShape` reveals it.
		tria.setAlpha(0);
		scene.attachChild(tria);
		
		this.mRectTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mRectTextureAtlas, SceneManager.core, "rect.png", 0, 0);
		mRectTextureAtlas.load();
		// Fixed target for the square piece; it is never registered for touch.
		rect = new Sprite(35, 35, mRectTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		rect.setZIndex(5);
		scene.attachChild(rect);
		
		this.mRect1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		this.mRect1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mRect1TextureAtlas, SceneManager.core, "rectangle.png", 0, 0);
		mRect1TextureAtlas.load();
		// The square piece that must be dropped on `rect`; it is always the first one accepted.
		rect1 = new Sprite(380, 270, mRect1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			@Override 
			public boolean onAreaTouched(final TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				  if(!recttoccato){
					  switch (event.getAction()) {
					  case TouchEvent.ACTION_DOWN:
						  setScale(1.5f); 
						  mGrabbed = true;
						  break;
					  case TouchEvent.ACTION_MOVE:
						  if(mGrabbed) {
							  this.setPosition(event.getX() - this.getWidth() / 2, event.getY() - rect1.getHeight() / 2);
						  }
						  break;
					  case TouchEvent.ACTION_UP:
						  if(mGrabbed) {
							  mGrabbed = false;
							  setScale(1);
						  }
						  break;
					  } 
				  }
				  return true;
			}
		};
		scene.attachChild(rect1);
		rect1.setZIndex(8);
		rect1.setAlpha(0);
				
		this.mSemiTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		this.mSemiTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mSemiTextureAtlas, SceneManager.core, "semi.png", 0, 0);
		mSemiTextureAtlas.load();
		semi = new Sprite(380, 350, mSemiTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			@Override 
			public boolean onAreaTouched(final TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				  if(!semitoccato){
					  switch (event.getAction()) {
					  case TouchEvent.ACTION_DOWN:
						  setScale(1.5f); 
						  mGrabbed = true;
						  break;
					  case TouchEvent.ACTION_MOVE:
						  if(mGrabbed) {
							  this.setPosition(event.getX() - this.getWidth() / 2, event.getY() - semi.getHeight() / 2);
						  }
						  break;
					  case TouchEvent.ACTION_UP:
						  if(mGrabbed) {
							  mGrabbed = false;
							  setScale(1);
						  }
						  break;
					  } 
				  }
				  return true;
			}
		};
		semi.setZIndex(8);
		semi.setAlpha(0);
		scene.attachChild(semi);
		
		this.mCircleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mCircleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mCircleTextureAtlas, SceneManager.core, "circle.png", 0, 0);
		mCircleTextureAtlas.load();
		cerchio = new Sprite(380, 420, mCircleTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			@Override 
			public boolean onAreaTouched(final TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				  if(!circletoccato){
					  switch (event.getAction()) {
					  case TouchEvent.ACTION_DOWN:
						  setScale(1.5f); 
						  mGrabbed = true;
						  break;
					  case TouchEvent.ACTION_MOVE:
						  if(mGrabbed) {
							  this.setPosition(event.getX() - this.getWidth() / 2, event.getY() - cerchio.getHeight() / 2);
						  }
						  break;
					  case TouchEvent.ACTION_UP:
						  if(mGrabbed) {
							  mGrabbed = false;
							  setScale(1);
						  }
						  break;
					  } 
				  }
				  return true;
			}
		};
		cerchio.setZIndex(8);
		cerchio.setAlpha(0);
		scene.attachChild(cerchio);
		
		this.mCircle1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		this.mCircle1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mCircle1TextureAtlas, SceneManager.core, "rosa.png", 0, 0);
		mCircle1TextureAtlas.load();
		// Fixed target for the circle piece.
		cerchio1 = new Sprite(350, 50, mCircle1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(cerchio1);
		cerchio1.setZIndex(5);
		
		this.mCaminoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.mCaminoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mCaminoTextureAtlas, SceneManager.core, "camino.png", 0, 0);
		mCaminoTextureAtlas.load();
		camino = new Sprite(60, 300, mCaminoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(camino);
		camino.setZIndex(4);
		
		
		// The rectangle is red only for tuning; alpha 0 hides it while `collidesWith` still uses
		// its bounds.
		rectangleCamino = new Rectangle(180, 420, 140, 140, SceneManager.core.getVertexBufferObjectManager());
		rectangleCamino.setColor(Color.RED);
		rectangleCamino.setAlpha(0);
		rectangleCamino.setZIndex(6);
		scene.attachChild(rectangleCamino);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
		// Target zone for the half-shape, where it snaps to (210, 268).
		semiRect = new Rectangle(180, 220, 120, 80, SceneManager.core.getVertexBufferObjectManager());
		semiRect.setColor(Color.YELLOW);
		semiRect.setAlpha(0);
		scene.attachChild(semiRect);
		semiRect.setZIndex(5);
		
		// The base path must change before the next asset is loaded, because that image is read
		// from `gfx/` rather than `gfx/scene11/`.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		mPortaNeraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPortaNeraTextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mPortaNeraTextureAtlas.load();
		// Every atlas created above is handed to `SceneManager` with the scene; a new atlas added
		// to `load` belongs in this list too.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mLegnaTextureAtlas, mBauleTextureAtlas, mTriaTextureAtlas,
				mRectTextureAtlas, mRect1TextureAtlas, mSemiTextureAtlas, mCircleTextureAtlas, mCircle1TextureAtlas,
				mCaminoTextureAtlas, mPortaNeraTextureAtlas);
		door2 = new Sprite(160, 220, mPortaNeraTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// At z 1, below the first door at z 2, so it shows once the first door slides out; it
		// becomes touchable only after that slide starts.
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		this.mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();  
		// A shake only counts after the wood is in the fireplace and before the fire is lit.
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			@Override
			public void onShake() {
				if(legnatoccata && !fuocato){
					//faccio il fuoco
					mSensorManager.unregisterListener(mSensorListener);
					SuoniSingleton.getInstance().playFire();
					// Sensor callbacks don't arrive on the engine's update thread, so the particle
					// system and the overlay fade are added from there.
					SceneManager.core.runOnUpdateThread(new Runnable() {
						public void run() {
							smoke();
							copertura.registerEntityModifier(new FadeOutModifier(3));
						}
					});
					fuocato = true;
				}
			}
			
		});
		
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		collisioneHandler = new IUpdateHandler()
		{
	        @Override
	        public void onUpdate(float pSecondsElapsed)
	        {
	        	// Runs every frame, so placement is detected even when a drop doesn't reach the
	        	// scene-level touch listener; order matters because `checkfinito` reads the
	        	// counter just advanced.
	        	verificaCamino();
	        	verificaCollisione();
	        	checkfinito();
	        }
	        @Override
	        public void reset() {
	        }
		};
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
		
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
	}
	
	@Override
	public Scene run() {
		
		return scene;
	}
	@Override
	public void unload() {
		// Stops the per-frame checks and the accelerometer before disposing, so neither touches a
		// disposed scene.
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		mSensorManager.unregisterListener(mSensorListener);
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		
		// Guards against disposing twice, since this method is reached both directly and through
		// `nextLevel`.
		if(!scene.isDisposed()){
			scene.dispose();
		}
	}
	
	@Override
    public boolean onAreaTouched(TouchEvent event, ITouchArea area, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only finger-up events are acted on here; presses and moves are left to the sprites' own
		// drag handlers.
		if (event.getAction()==TouchEvent.ACTION_UP){
			if(area == legna){
				verificaCamino();
			} else if (area == tria || area == rect || area == cerchio || area == semi) {
				verificaCollisione();
				checkfinito();
				return true;
				
			} else if (area == baule && aperto == false && fuocato){
				SuoniSingleton.getInstance().playCampanelle();
				baule.setCurrentTileIndex(1);
				esciShape();
				stars();
				aperto = true;
				return true;
				
			} else if (area == door1 && finito){
				//apertura porta
				SuoniSingleton.getInstance().playAperturaPorta();
				
				// Centers the door on the 480-wide screen, shifted 5 left, then slides it left by
				// its own width over 2 seconds; for a 160-wide region it goes from x 155 to x -5.
				float position = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
				door1.registerEntityModifier(new MoveXModifier(2, position, position - mDoor1TextureRegion.getWidth()));
				// Swaps touch targets, so later taps reach the second door and the first can't
				// restart the slide.
				this.scene.registerTouchArea(door2);
				this.scene.unregisterTouchArea(door1);
				return true;
			} else if (area == door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			} else {
				verificaCollisione();
			}
		}
		return false;
		
	}
	
	private void checkfinito(){
		// Fires when the fourth shape locks: it removes both particle systems, fades out the
		// pieces, wood and chest over 1 second, and slides the fireplace left while fading it
		// after a 2-second delay.
		if (spostamento == 4){
			//trasforma la scena
			SuoniSingleton.getInstance().playRuota();
			scene.detachChild(fuocoCamino);
			scene.detachChild(stelleParticle);
			finito = true;
			tria.registerEntityModifier(new FadeOutModifier(1)); 
			semi.registerEntityModifier(new FadeOutModifier(1));
			rect1.registerEntityModifier(new FadeOutModifier(1));
			cerchio.registerEntityModifier(new FadeOutModifier(1));
			camino.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(2),
					new ParallelEntityModifier(
							new AlphaModifier(2, 1, 0),
							new MoveXModifier(2, 60, 60-camino.getWidth()))));
			legna.registerEntityModifier(new FadeOutModifier(1));
			baule.registerEntityModifier(new FadeOutModifier(1));
			
			// Removing the handler stops the every-frame calls, so this block doesn't repeat on
			// later frames.
			SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		}
	}
	
	private void esciShape() {
		// The shapes become touchable here, right when they start to appear.
		this.scene.registerTouchArea(tria);
		this.scene.registerTouchArea(rect1);
		this.scene.registerTouchArea(semi);
		this.scene.registerTouchArea(cerchio);
		
		
		// Each shape rises from y 380 to its rest position over 1 second while fading in, in
		// parallel.
		tria.registerEntityModifier(new ParallelEntityModifier(
				new AlphaModifier(1, 0, 1),
				new MoveYModifier(1, 380, 200)));
		rect1.registerEntityModifier(new ParallelEntityModifier(
				new AlphaModifier(1, 0, 1),
				new MoveYModifier(1, 380, 270)));
		semi.registerEntityModifier(new ParallelEntityModifier(
				new AlphaModifier(1, 0, 1),
				new MoveYModifier(1, 380, 350)));
		cerchio.registerEntityModifier(new ParallelEntityModifier(
				new AlphaModifier(1, 0, 1),
				new MoveYModifier(1, 380, 420)));
		
	}
	
	private void smoke(){
		// Kept in a field so `checkfinito` can detach it when the scene is transformed.
		fuocoCamino = ParticlesSingleton.getInstance().fuocoCamino(225, 450, scene, 7);
	}
	
	private void stars(){
		stelleParticle = ParticlesSingleton.getInstance().stelle(370, 510, scene, 6);
	}

	/**
	 * Called each frame and on release of the wood; `legnatoccata` makes the snap and the sound
	 * happen only once.
	 */
	private void verificaCamino(){
		if(legna.collidesWith(rectangleCamino) && !legnatoccata){
			legna.setScale(1);
			legnatoccata = true;
			SuoniSingleton.getInstance().playSchiaccia();
			// Snaps the wood to a fixed spot in the fireplace, whatever point the overlap happened
			// at.
			legna.setPosition(180, 450);
		}
	}
	private void verificaCollisione(){
		// The triangle has no target sprite; it is tested against a box where x is between 100 and
		// 150 and y between 340 and 380. A drop at (120, 360) qualifies, but one at (150, 360)
		// doesn't, since the bounds are exclusive.
		if (tria.getX() <150 && tria.getX() > 100 && tria.getY() <380 && tria.getY() > 340 && triatoccato == false){
			tria.setScale(1);
			// A right drop out of order only resets the scale; the shape stays where it fell and
			// is accepted on a later check once the earlier shapes are locked.
			if (spostamento == 2 && circletoccato){
				triatoccato = true;
				spostamento++;
				tria.setPosition(125, 343);
				this.scene.unregisterTouchArea(tria);
				SuoniSingleton.getInstance().playClickMetallico2();
			}
		} 
		
		// The square needs no other shape in place, so with the counter at 0 it is the only piece
		// that can be accepted.
		if (rect1.collidesWith(rect) && recttoccato==false){
			rect1.setScale(1);
			
			if(spostamento==0){
				recttoccato = true;
				spostamento ++;
				rect1.setPosition(64, 54);
				this.scene.unregisterTouchArea(rect1);
				SuoniSingleton.getInstance().playClickMetallico2();
			}
			
		} 
		
		if (cerchio.collidesWith(cerchio1) && circletoccato==false){
			cerchio.setScale(1);
			if (spostamento == 1 && recttoccato){
				circletoccato = true;
				spostamento ++;
				cerchio.setPosition(372, 64);
				this.scene.unregisterTouchArea(cerchio);
				SuoniSingleton.getInstance().playClickMetallico2();
			}
		} 
		
		// The half-shape is the last step: it is accepted only at count 3 after the triangle, and
		// it brings the counter to 4 for `checkfinito`.
		if (semi.collidesWith(semiRect) && semitoccato==false){
			semi.setScale(1);
			if (spostamento == 3 && triatoccato){
				semitoccato = true;
				spostamento ++;
				semi.setPosition(210, 268);
				this.scene.unregisterTouchArea(semi);
				SuoniSingleton.getInstance().playClickMetallico2();
			}
		} 
	}

	/**
	 * Asks `SceneManager` to load using this scene's number, records the level progress, then
	 * releases this scene's handler, sensor listener and entities.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}


	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return false;
	}
	
}
