/*
 * Builds and runs a puzzle scene: the player drags a ring onto a lion, then taps the door leaves
 * to slide them open, then taps the black door behind them to move on. load() creates every
 * sprite, touch area and a per-frame collision check, and run() returns the finished scene. The
 * shared flag anelloToccato links the steps: the collision check sets it, the ring stops reacting
 * to touches, and the scene touch listener opens the doors and leaves only once it is true.
 * nextLevel() loads the next scene and then tears this one down through unload().
 */
package com.vallalor.gates.scene;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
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
import org.andengine.util.adt.io.in.IInputStreamOpener;

import android.opengl.GLES20;

public class Scene2 implements IOnAreaTouchListener, IOnSceneTouchListener,
	SaccaListener {
    
    /**
     * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
     * Utility.setNextLevel.
     */
    private static int NUM_SCENA = 2;
    private Scene scene;
    /**
     * False until the ring has been dropped onto the lion; read by both touch handlers and set
     * only by verificaCollisione.
     */
    boolean anelloToccato = false;
    Text text;
    IUpdateHandler collisioneHandler;
    
    //Background
    private ITextureRegion mBackgroundTextureRegion;
    
    //Anello
    private BitmapTextureAtlas mAnelloTextureAtlas;
    private ITextureRegion mAnelloTextureRegion;
    private Sprite anello;
    
    //Leo
    private BitmapTextureAtlas mLeoTextureAtlas;
    private ITextureRegion mLeoTextureRegion;
    private Sprite leo;
    
    //Porta
    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    private ITextureRegion mDoor2TextureRegion;
    private BitmapTextureAtlas doorrTA;
    private ITextureRegion doorrTR;
    private Sprite doorr;
    private Sprite doors;
    private Sprite door2;
    
    
    /**
     * Resets the puzzle flag so that each call to load() starts with the ring free to drag.
     */
    private void init() {        
        anelloToccato = false;
    }

    @Override
    public void load() {
	init();
	// A new Scene is created on every load, so any sprites from an earlier load are not reused.
	scene = new Scene();	
	//Inizializza scena
	SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
	
	//Sfondo
	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene2/");
    	try {
    		// Loads the background from a full asset path through its own stream opener, so it
    		// does not depend on the factory base path set above.
    		final ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
    			public InputStream open() throws IOException {
    				return SceneManager.core.getAssets().open("gfx/scene2/2.png");
    			}
    		});
    		texture.load();
    		// The texture is handed to SceneManager together with the scene it belongs to.
    		SceneManager.unloadTexturesWith(scene, texture);
    		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);
    		Sprite mBackground = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
    		scene.attachChild(mBackground);
    		// At z 3 the background is drawn over the door leaves (z 2) and the black door (z 1)
    		// wherever it is opaque, once sortChildren runs.
    		mBackground.setZIndex(3);
    	} catch (IOException e) {
    		// On a read failure the scene is still built, but with no background.
    		e.printStackTrace();
    	}   
    	
    	//Porta - Scarica texture atlas con immagine ante.
    	mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 512, TextureOptions.BILINEAR);
    	mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "doors.png", 0, 0);
    	mDoor1TextureAtlas.load();
    	
    	//Scarica texture atlas con immagine della seconda anta
    	doorrTA= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 512, TextureOptions.BILINEAR);
    	doorrTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(doorrTA, SceneManager.core, "doorr.png", 0, 0);
    	doorrTA.load();
    	
    	doors = new Sprite(150, 215, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
    	// Standard alpha blending, so the transparent pixels of the leaf images let what is behind
    	// them show through.
    	doors.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	scene.attachChild(doors);
    	scene.registerTouchArea(doors);
    	doors.setZIndex(2);
    	
    	doorr=new Sprite(250, 215, doorrTR, SceneManager.core.getVertexBufferObjectManager());
    	doorr.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	scene.attachChild(doorr);
    	scene.registerTouchArea(doorr);
    	doorr.setZIndex(2);
    	
    	
    	
    	//Anello (64,64)
    	mAnelloTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
    	mAnelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mAnelloTextureAtlas, SceneManager.core, "anello.png", 0, 0);
    	mAnelloTextureAtlas.load();
    	anello = new Sprite(410,567,mAnelloTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
    		// True only between an ACTION_DOWN and the next ACTION_UP on the ring, so that move
    		// events count only during a drag.
    		boolean mGrabbed = false;
            @Override
            public boolean onAreaTouched(final TouchEvent event, final float pX, final float pY) {
                    
            		// Once the ring has reached the lion, touches are still consumed by the return
            		// below but no longer move or scale it.
            		if(anelloToccato==false){
            			switch(event.getAction()) {
                            case TouchEvent.ACTION_DOWN:
                                    //Aumenta scala di 1.5
                                    setScale(1.5f);
                                    mGrabbed = true;
                                    break;
                            case TouchEvent.ACTION_MOVE:
                                    if(mGrabbed) {
                                            // Centres the ring under the finger; this.getWidth and
                                            // anello.getHeight read the same sprite.
                                            setPosition(event.getX() - this.getWidth() / 2, event.getY() - anello.getHeight() / 2);
                                    }
                                    break;
                            case TouchEvent.ACTION_UP:
                                    if(mGrabbed) {
                                            mGrabbed = false;
                                            // Riporta scala iniziale di 1.0
                                            setScale(1.0f);
                                    }
                                    break;
            			}
            		}
            	return true;
            }
    	};	
    	anello.setZIndex(4);
    	scene.registerTouchArea(anello);
    	scene.attachChild(anello);
    	// Binds the later move and up events to the area that got ACTION_DOWN, so a fast drag that
    	// leaves the ring's bounds still moves it.
    	scene.setTouchAreaBindingOnActionDownEnabled(true);	
    	
       //Posizione per leo calcolata dalle dimensioni della porta.
	float posX = 480 - doors.getWidth() - 120;
	// With a 128×512 leaf region this gives posX = 480 − 128 − 120 = 232 and posY = 800 − 512 −
	// 100 = 188.
	float posY = 800 - doors.getHeight() - 100;
	
	//Leo
    	mLeoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
    	mLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLeoTextureAtlas, SceneManager.core, "leone.png", 0, 0);
    	mLeoTextureAtlas.load();
    	leo = new Sprite(posX,posY,mLeoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
    	scene.attachChild(leo);
    	// z 5 keeps the lion drawn above the ring (z 4).
    	leo.setZIndex(5);
	
	
	//Porta
	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    	mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
    	mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
    	mDoor2TextureAtlas.load();
    	SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, doorrTA, mAnelloTextureAtlas, mLeoTextureAtlas, mDoor2TextureAtlas);
    	// Same position as the left leaf, and below both leaves at z 1; it becomes touchable only
    	// after the leaves open.
    	door2 = new Sprite(150, 215, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
    	door2.setZIndex(1);
    	scene.attachChild(door2);
    	scene.setOnAreaTouchListener(this);
    	
    	//Update handler per verificare la collisione fra Leo e l'oggetto.
    	collisioneHandler = new IUpdateHandler() {
                    @Override
                    public void onUpdate(float pSecondsElapsed) {
                        // Runs every frame until verificaCollisione unregisters this handler after
                        // the first hit.
                        verificaCollisione();
                    }
                    @Override
                    public void reset() {}
        };
        SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
        //Ordina elementi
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
    	// Repeats the unregister for the case where the ring never reached the lion.
    	SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
	scene.unregisterTouchArea(doors);
	scene.unregisterTouchArea(doorr);
	scene.unregisterTouchArea(door2);
	if (!scene.isDisposed()) {
		scene.dispose();
	}

    }
    
    @Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	switch(pSceneTouchEvent.getAction())
	{
	case TouchEvent.ACTION_DOWN:
		//if porta 1 o porta 2 e se la variabile anelloToccato è vera si apre la porta.
		if((pTouchArea==doors||pTouchArea==doorr) && anelloToccato==true) {
			// Each leaf slides outward by the left leaf's region width over 2 seconds: the left
			// one from x 150 to 150 − width, the right one from 250 to 250 + width.
			doors.registerEntityModifier(new MoveXModifier(2, 150f, 150f-mDoor1TextureRegion.getWidth()));
			doorr.registerEntityModifier(new MoveXModifier(2, 250f, 250f+mDoor1TextureRegion.getWidth()));
			leo.setVisible(false);
			anello.setVisible(false);
			// Swaps touch targets so that further taps reach only the black door and the leaves
			// cannot start their slide again.
			scene.registerTouchArea(door2);
			scene.unregisterTouchArea(doors);
			scene.unregisterTouchArea(doorr);
			SuoniSingleton.getInstance().playAperturaPorta();
			return true;
		}
		else if( pTouchArea==door2 && anelloToccato==true) {
			SuoniSingleton.getInstance().playPassi();
			nextLevel();
			return true;
		}

		// A down event on a leaf before the ring is placed, or on any other area, falls through
		// and returns false as not handled.
		break;
	}
	return false;
		
    }
    
    //Per verificare la collisione fra l'anello e il Leo.
    private void verificaCollisione() {
        // Checked once per frame by collisioneHandler while the player drags the ring.
        if (anello.collidesWith(leo)) {
        	//Riporta anello alla scala originale
        	anello.setScale(1.0f);
        	//Passa a true la variabile anelloToccato
        	anelloToccato = true;
        	//Posiziona anello specificando posizioni x e y
        	float anelloX = 250;
        	// With a 512-high leaf this is 800 − 512 − 75 = 213, at x 250, the left edge of the
        	// right leaf.
        	float anelloY = 800-doors.getHeight()-75;
        	anello.setPosition(anelloX,anelloY);
        	SuoniSingleton.getInstance().playClickMetallico2();
        	//Leo rimane sopra l'anello su Z-Index  
        	//Disabilita la collisione di Update Handler
        	SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
        }
    }
    
    private void nextLevel() {
    	// Loads the next scene before this one is unloaded and before the next level is recorded
    	// with Utility.
    	SceneManager.loadScene(NUM_SCENA);
        unload();
    	Utility.setNextLevel(NUM_SCENA);
    }

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Scene-level touches are never consumed here; all of the game's input goes through the
		// touch-area handlers.
		return false;
	}

}
