/*
 * Runs a puzzle scene where four keys must be dragged onto target points while door1 is turned to
 * the step each key requires. Each key sprite handles its own drag and, on release, calls checkOK
 * to snap it in place or send it back, then checkFinito to test whether all four are placed. This
 * class's scene-level listener turns door1 by 45 degrees per tap until the puzzle is solved, then
 * opens it and shows door2, whose tap moves to the next level. The shared state is situazione for
 * placed keys, rotazione for the door step from 0 to 7, and finito, all reset by init() on every
 * load.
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

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.modifier.IModifier;

public class Scene30 implements SaccaListener, IOnAreaTouchListener {
	
	private static int NUM_SCENA = 30;	
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion door1TR;
	private Font mFont;
	private Sprite door1,door2;
	Scene scene;

	/**
	 * NUMERO_ELEMENTI is static, so it already holds 4 when these instance arrays are built, even
	 * though it is declared below them.
	 */
	Sprite[] keys = new Sprite[NUMERO_ELEMENTI];
	/**
	 * One flag per key, set when that key is placed and cleared only by init.
	 */
	boolean[] situazione = {false,false,false,false};
	
	/**
	 * Target centre of each key, by key index, in scene coordinates.
	 */
	int[] xCorretto = {438, 50, 442, 41};
	int[] yCorretto = {118, 118, 452, 452};

	/**
	 * Half-size of the drop window: the release point must lie strictly within 15 px of the target
	 * on each axis.
	 */
	int deltaX = 15;
	int deltaY = 15;

	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	/**
	 * Starting top-left position of each key, and where a wrong drop sends it back.
	 */
	int[] xElementi = {55,333,118,395};		
	int[] yElementi = {437,460,477,480};
	/**
	 * Door step required when each key is dropped; 1 means 45 degrees and 7 means 315.
	 */
	int[] rotazioneCorretta = {1,7,3,5};
	
	BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion[] keyTR = new ITextureRegion[NUMERO_ELEMENTI];
	
	private static int NUMERO_ELEMENTI = 4;
	
	boolean finito = false;
	int rotazione=0;
	

	private void init(){
		 for (int i=0; i<situazione.length;i++)
			 situazione[i]=false;
		 
		 finito = false;
		 rotazione = 0;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		//BACKGROUND
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene30/");
		
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene30/bg.png");
				}
			});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			
			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg);
			bg.setZIndex(1);
			} catch (IOException e) {
			e.printStackTrace();
		}
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		door1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();
			
		door1 = new Sprite(70 , 98 , door1TR, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(5);
		
		for (int i=0; i<keys.length;i++){
			keyTA[i]= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
			// Loads k0.png to k3.png from gfx/scene30/, one atlas per key.
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core, "k"+i+".png", 0, 0);
			keyTA[i].load();
			 
			keys[i] = new Sprite(xElementi[i] , yElementi[i] , keyTR[i], SceneManager.core.getVertexBufferObjectManager()){
				boolean mGrabbed = false;
				
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						// Every ACTION_DOWN here must be matched by an ACTION_UP with mGrabbed
						// set, or door1 stays out of the touch areas.
						scene.unregisterTouchArea(door1);
						return true;
					case TouchEvent.ACTION_MOVE:
						// Without a grab, MOVE falls through into the ACTION_UP branch, which
						// returns false because mGrabbed is still false.
						if (mGrabbed) {
							setPosition(pSceneTouchEvent.getX() - getWidth() / 2, pSceneTouchEvent.getY() - getHeight() / 2);
							return true;
						}
						
					
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							scene.registerTouchArea(door1);
							// The key index comes from the user data set after construction;
							// checkOK runs before checkFinito so this drop is already counted.
							checkOK((Integer)getUserData(),pSceneTouchEvent.getX(),pSceneTouchEvent.getY());
							checkFinito();
							return true;
						}
						return false;
						
					}
					return false;	
					
				}
			};
			keys[i].setUserData(i);
			keys[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			keys[i].setZIndex(9);
			
			// Keys end at z-index 11, above door1 (5) and the arrow sprite (4).
			keys[i].setZIndex(11);
			scene.attachChild(keys[i]);
			scene.registerTouchArea(keys[i]);
		}
		
		// Switches the shared base path so freccia.png is read from gfx/ rather than the scene
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "freccia.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, keyTA);

		 door2 = new Sprite(210 , 180 , mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		 
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		// Hidden and not a touch area until the solved door1 is tapped.
		door2.setVisible(false);
		scene.attachChild(door2);
		
		ParticlesSingleton.getInstance().fuoco(222,510,scene,8);
		
		scene.sortChildren();
		// door1 and door2 do not override onAreaTouched; their taps are handled by this class's
		// listener.
		scene.setOnAreaTouchListener(this);		
		
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		if (!scene.isDisposed()){
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP){
			if ((pTouchArea == door1) && !finito){
				SuoniSingleton.getInstance().playPietre2();
				
				// each tap turns the door by 45 degrees, eight steps per turn
				float tempRot =  rotazione*45;
				// The step wraps from 7 to 0: from step 2 a tap gives 3 and animates 90 to 135;
				// from 7 it gives 0, tempRot becomes 360 and the animation runs 315 to 360.
				rotazione = (rotazione + 1 ) % 8;
				tempRot = rotazione * 45;
				if (tempRot == 0) tempRot = 360;
				
	            door1.registerEntityModifier(new RotationModifier(0.5f, tempRot -45, tempRot ));
	            return true;
			}else if ((pTouchArea == door1) && finito){
				SuoniSingleton.getInstance().playAperturaPorta();
				Utility.setNextLevel(NUM_SCENA);
				float lp = (480-door1TR.getWidth())/2-5;
				door1.registerEntityModifier(new ParallelEntityModifier(
						new FadeOutModifier(2),new MoveXModifier(2, lp, lp-door1TR.getWidth())));
				door2.setVisible(true);
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
			}else if ((pTouchArea == door2) && finito && pSceneTouchEvent.isActionUp()){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Snaps a key when its target lies inside the window around the drop point and door1 is at
	 * that key's step; key 0 with target (438,118) dropped at (450,110) passes, since 435 < 438 <
	 * 465 and 95 < 118 < 125, if rotazione is 1.
	 */
	private void checkOK(int i, float x, float y){
		Sprite temp = keys[i];
				
		if (xCorretto[i]>x-deltaX && xCorretto[i]<x+deltaX && yCorretto[i]>y-deltaY && yCorretto[i]<y+deltaY && rotazione == rotazioneCorretta[i]){
			SuoniSingleton.getInstance().playClickMetallico();
			// Centres the key on its target, then removes it as a touch area so a placed key
			// cannot be moved again.
			temp.setPosition(xCorretto[i]-temp.getWidth()/2,yCorretto[i]-temp.getHeight()/2);
			scene.unregisterTouchArea(temp);
			situazione[i]=true;
		}else{
			// Otherwise it glides back to its start over 0.5 s and its flag is left unchanged.
			temp.registerEntityModifier(new MoveModifier(0.5f, temp.getX(), xElementi[i], temp.getY(), yElementi[i]));
		}
		

	}
	
	private void checkFinito(){
		// This local finito shadows the field; the field is set only once every flag is true and
		// is never cleared here.
		boolean finito = true;
		
		for (int i=0; i<situazione.length;i++)
			if (!situazione[i])
				finito=false;
		
		if (finito){
			SuoniSingleton.getInstance().playCampanelle();
			this.finito = true;
			
			for (int indice=0; indice<keys.length;indice++){
				final int ind=indice;
				// Each key scales from 1 to 0.5 over 2 s, then fades from 1 to 0 over 2 s, and the
				// listener hides it when the sequence ends; ind is a final copy so each listener
				// refers to its own key.
				keys[indice].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						keys[ind].setVisible(false);
					}
				},new ScaleModifier(2, 1,0.5f), new AlphaModifier(2,1, 0)));
				scene.unregisterTouchArea(keys[indice]);
				
			}
		}
	}

	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, then disposes
	 * this scene.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
