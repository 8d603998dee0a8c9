/*
 * Builds and runs a tile-flipping puzzle scene. load() assembles the background, two doors, two
 * book sprites and ten animated scrolls; run() hands back the built Scene, and unload() disposes
 * it. Tapping a scroll flips its tile between 0 and 1 in situazioneAttuale and redraws it. Once
 * every entry equals soluzione, checkFinito spins and fades the scrolls, drops their touch areas
 * and registers door1. Touching door1 slides it away and registers door2, and touching door2
 * leaves for the next level, so each stage is reachable only after the one before it. load() must
 * run before run() or any handler, since they all use the scene it creates.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.modifier.IModifier;

/**
 * Acts both as the SaccaListener whose load, run and unload drive the scene's lifetime and as the
 * scene-wide area-touch listener that handles scroll taps.
 */
public class Scene22 implements SaccaListener, IOnAreaTouchListener {

	private Scene scene;
	private static int NUM_SCENA = 22;
	private BitmapTextureAtlas scrollTA;
	private Sprite door1;
	private Sprite door2;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	TiledTextureRegion scrollTR;
	/**
	 * Starting coordinates of the ten scrolls, paired by index with posizioneInizialeRY: entries
	 * 0-4 form the top row at y 220 and entries 5-9 the bottom row at y 350.
	 */
	int[] posizioneInizialeRX = {20, 100, 200, 300, 400, 20, 100, 200, 300, 400};
	int[] posizioneInizialeRY = {220, 220, 220, 220, 220, 350, 350, 350, 350, 350};
	AnimatedSprite[] scroll = new AnimatedSprite[10];
	/**
	 * Set by checkFinito when the puzzle is solved and read by door1's touch handler; init()
	 * clears it on every load, so a reloaded scene starts locked.
	 */
	boolean finito = false;
	Rectangle[] parole = new Rectangle[10];
	Color[] coloriParole = {Color.RED, Color.BLUE};
	Sprite bookclosed;
	private BitmapTextureAtlas bookclosedTA;
	private ITextureRegion bookclosedTR;
	Sprite bookopened;
	private BitmapTextureAtlas bookopenedTA;
	private ITextureRegion bookopenedTR;
		
	/**
	 * Tile index currently shown by each scroll, either 0 or 1; load() resets every entry to 0.
	 */
	int[] situazioneAttuale = new int[10];
	/**
	 * Target tile for each scroll; read as two rows it is 1,1,0,0,1 on top and 1,0,1,0,1 below.
	 */
	int[] soluzione = {1, 1, 0, 0, 1, 1, 0, 1, 0, 1};
	
	int x = 20;
	int y = 500;
	
	public Scene22() {

	}

	private void init() {
		this.finito = false;
	}

	@Override
	public void load() {
		this.init();
		this.scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// Relative asset names resolve against this base path, so it must be set before the
		// scene's own images are created and changed only afterwards for the shared door image.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene22/");
		
		// gfx
		try {
			// BACKGROUND
			ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene22/bg.png");
				}
			});

			texture.load();
			SceneManager.unloadTexturesWith(scene, texture);
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);
			Sprite background = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			// Z index 2 puts the background above door2 (1) and below door1 (3) and the scrolls
			// and books (4); the order only takes effect at sortChildren at the end of load().
			background.setZIndex(2);
			//fine background
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// porta1
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
			TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,
			SceneManager.core, "library.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		
		// door1 gets no touch area here; checkFinito registers it, so this handler first runs
		// after the puzzle is solved.
		this.door1 = new Sprite(100, 140, this.mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Every ACTION_DOWN is consumed, but the door opens only while finito is set.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Centres the region in a 480-wide area, minus 5: with a hypothetical
						// 200-pixel-wide region this is (480-200)/2-5 = 135, and the door then
						// moves from 135 to 135-200 = -65 over 2 seconds while fading out.
						float xfinalePosizionePorta = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
						door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2), new MoveXModifier(2, xfinalePosizionePorta, xfinalePosizionePorta - mDoor1TextureRegion.getWidth())));
						// Swapping touch areas lets door2 receive touches only once door1 has
						// opened and stops door1 from being opened again.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				}
				return false;
			}
		
		};
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);
		// fine porta 1
		
		// bookclosed
		this.bookclosedTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128,
			TextureOptions.BILINEAR);
		this.bookclosedTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bookclosedTA,
			SceneManager.core, "bookclosed.png", 0, 0);
		bookclosedTA.load();
		
		this.bookclosed = new Sprite(350, 474, bookclosedTR, SceneManager.core.getVertexBufferObjectManager());
		bookclosed.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bookclosed);
		bookclosed.setZIndex(4);
		
		//bookopened
		this.bookopenedTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
			TextureOptions.BILINEAR);
		this.bookopenedTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bookopenedTA,
			SceneManager.core, "bookopened.png", 0, 0);
		bookopenedTA.load();

		this.bookopened = new Sprite(0, 474, bookopenedTR, SceneManager.core.getVertexBufferObjectManager());
		this.bookopened.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(bookopened);
		this.bookopened.setZIndex(4);
		
		// scroll
		this.scrollTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128,
			TextureOptions.BILINEAR);
		// The scroll image is cut into two side-by-side tiles, which are the two states 0 and 1 a
		// scroll can show.
		this.scrollTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scrollTA,
			SceneManager.core, "scroll.png", 0, 0, 2, 1);
		scrollTA.load();
		
		for (int i = 0; i < scroll.length; i++) {
			
			situazioneAttuale[i] = 0;
			
			int numeroColore = (i % 5 == 0 ) ? 0 : 1;
				
			scroll[i] = new AnimatedSprite(posizioneInizialeRX[i], posizioneInizialeRY[i], scrollTR,
					SceneManager.core.getVertexBufferObjectManager());
			scroll[i].setZIndex(4);
			scene.attachChild(scroll[i]);
			// Registering each scroll as a touch area routes taps on it to this class's
			// onAreaTouched, through the listener set at the end of load().
			scene.registerTouchArea(scroll[i]);
		}
		
		// Switching the base path here makes portanera2.png load from the shared gfx/ folder
		// rather than gfx/scene22/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// porta2
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512,
			TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA,
			SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, bookclosedTA, bookopenedTA, scrollTA, mdoor2TA);

	// door2 sits at z index 1 and has no touch area until door1's handler registers it; touching
	// it plays footsteps and calls nextLevel().
	this.door2 = new Sprite(155, 180, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
			return false;
		}
	};
	this.door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	this.door2.setZIndex(1);
	this.scene.attachChild(door2);
	// fine porta 2

		this.disegnaAttuale();
		this.scene.setOnAreaTouchListener(this);
		// Applies the z indices set above; otherwise attach order alone would decide drawing
		// order.
		scene.sortChildren();
	}
	
	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {

		// The isDisposed check lets unload run more than once, as through nextLevel, without
		// disposing the scene again.
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
	}

	/**
	 * Adds an endless up-and-down move to each scroll and shows the tile stored in
	 * situazioneAttuale. For a scroll at y 220 with direzione 5, it goes from 225 to 215 in 0.5
	 * seconds and back. Called from load() and again after every tap.
	 */
	private void disegnaAttuale() {
		int direzione = 5;
		for (int i = 0; i < scroll.length; i++) {
			
			// each scroll bobs up and down around its starting height
			scroll[i].registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new MoveYModifier(0.5f, posizioneInizialeRY[i] + direzione, posizioneInizialeRY[i] - direzione), 
					new MoveYModifier(0.5f, posizioneInizialeRY[i] - direzione, posizioneInizialeRY[i] + direzione))));
			
			scroll[i].setCurrentTileIndex(situazioneAttuale[i]);
			
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float touchAreaX, float touchAreaY) {
		// devo verificare quale quadrato ho toccato
		for(int i = 0; i<scroll.length; ++i) {						
			// Only ACTION_UP counts, so a scroll flips once, on release.
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				if (pTouchArea == scroll[i]) {
					SuoniSingleton.getInstance().playLibro();
					// modifico la situazioneAttuale
					if(situazioneAttuale[i] == 0) {
						situazioneAttuale[i] = 1;
					} else {
						situazioneAttuale[i] = 0;
					}
					
					disegnaAttuale();
					checkFinito();
					
					// Marks the touch handled; touches on any area that is not a scroll fall
					// through to false.
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Compares situazioneAttuale with soluzione and stops at the first mismatch, so finito becomes
	 * true only when index 9, the last one, also matches. This local is separate from the field:
	 * only the this.finito assignment below reaches door1's handler.
	 */
	private void checkFinito() {
		boolean finito = false;
		
		for (int i = 0; i<situazioneAttuale.length; ++i) {
			if(situazioneAttuale[i] != soluzione[i]) {
				finito = false;
				break;
			} else {
				if(i == situazioneAttuale.length-1) {
					finito = true;
				}
			}
		
		}
		
		if(finito) {
			
			for(int i = 0; i<scroll.length; ++i) {
				
				// Each scroll spins once and then fades out, two seconds each, in sequence; the
				// listener's callbacks do nothing.
				scroll[i].registerEntityModifier(new SequenceEntityModifier(
						
						new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
						}	
						,
						new RotationModifier(2, 0, 360)
					, new AlphaModifier(2, 1, 0)
				));
				
				// Removing the touch areas stops further taps from changing a solved puzzle.
				scene.unregisterTouchArea(scroll[i]);
				this.finito = true;
			}			
			SuoniSingleton.getInstance().playCampanelle();
			// Only from this point can door1 be touched to open.
			scene.registerTouchArea(door1);
		}
	}

	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then disposes
	 * this scene as the last step.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		
		this.unload();
	}
	
}
