/*
 * Builds a puzzle scene of three wheel sprites that the player turns by tapping, each tap
 * advancing one wheel by one notch with a short rotation animation. The shared rotazione array
 * holds each wheel's current notch, which load randomizes and ruota advances. onAreaTouched maps a
 * tapped sprite to its wheel index, turns it, then calls checkFinito. Once every wheel is back at
 * notch zero, the wheels pulse, fade and stop taking touches, the arrow sprite is hidden, and a
 * "More Coming Soon!" ticker text appears. load must run before run returns the scene.
 */
package com.vallalor.gates.scene;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene40 implements SaccaListener, IOnAreaTouchListener{

	private static int NUM_SCENA = 40;
	private Font mFont;
	private Sprite door2;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	Scene scene;
	/**
	 * Current notch of each wheel, kept in 0..rotazioni[i]-1; the puzzle counts as solved only
	 * when all three are zero.
	 */
	int[] rotazione = new int[3];
	boolean finito = false;
	BitmapTextureAtlas[] ruotaTA = new BitmapTextureAtlas[3];
	ITextureRegion[] ruotaTR = new ITextureRegion[3];
	private Sprite[] ruota = new Sprite[3];
	/**
	 * X and y positions of each wheel sprite, indexed the same as ruota.
	 */
	int[] xRuota = {59,91,128};
	int[] yRuota = {138,170,209};
	/**
	 * Notches per full turn for each wheel, giving step angles of 360/12=30, 360/8=45 and 360/4=90
	 * degrees, so the integer division loses nothing.
	 */
	int[] rotazioni = {12,8,4};

	@Override
	public void unload() {

	}
	private void init(){
		finito=false;
	}


	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
	
		// The base path must be set before the createFromAsset calls in the loop so the wheel
		// images resolve under scene40; it is switched to gfx/ again before the arrow is loaded.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene40/");
		try {
			ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene40/bg.jpg");
				}
			});

			mBackgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
			Sprite spriteBg = new Sprite(0,0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(spriteBg);
			spriteBg.setZIndex(1);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each wheel gets its own 500x500 atlas, and its file name is built left to right as int
		// then string, so i=0 gives "1.png", not "01.png".
		for (int i = ruota.length-1; i >= 0; i--) {
			ruotaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 500, 500,
					TextureOptions.BILINEAR);
			ruotaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					ruotaTA[i], SceneManager.core, i+1+".png", 0,0);
			
			ruotaTA[i].load();
			ruota[i] = new Sprite(xRuota[i], yRuota[i], ruotaTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			ruota[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			ruota[i].setUserData(i);
			// Z indexes 11 to 13 keep every wheel above the background (1) and the arrow (2), with
			// higher-index wheels drawn on top.
			ruota[i].setZIndex(i+11);
			scene.attachChild(ruota[i]);
			// The random start notch also sets the starting angle, e.g. wheel 1 with nextInt(8)=3
			// starts at 3*45=135 degrees.
			rotazione[i]=new Random().nextInt(rotazioni[i]);
			ruota[i].setRotation(rotazione[i]*(360/rotazioni[i]));
			scene.registerTouchArea(ruota[i]);
		}
			
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				door2TA, SceneManager.core, "freccia.png", 0,0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, door2TA);
		SceneManager.unloadTexturesWith(scene, ruotaTA);
		door2 = new Sprite(200, 180, door2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);
		
		// Without sorting, the z indexes set above would not change the draw order.
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);

	}


	@Override
	public Scene run() {
		return scene;
	}
	/**
	 * Advances one notch with wraparound and animates over 0.2 s, e.g. wheel 2 at notch 3 goes
	 * from 270 to notch 0, and the target 0 becomes 360.
	 */
	private void ruota(int position){
		SuoniSingleton.getInstance().playRuota2();
		float rotazioneFrom = rotazione[position] * (360/rotazioni[position]);
		rotazione[position] = (rotazione[position]+1) % rotazioni[position];
		float rotazioneTo = rotazione[position] * (360/rotazioni[position]);
		// Rotate forward to a full turn instead of spinning back to 0
		rotazioneTo = rotazioneTo==0?360:rotazioneTo;
		ruota[position].registerEntityModifier(new RotationModifier(.2f, rotazioneFrom, rotazioneTo));
	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only ACTION_DOWN turns a wheel, so one tap gives one notch; move and up events return
		// false.
		if( pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
			for (int i = 0; i < ruota.length; i++) {
				// Matches the touched area by identity against the wheel sprites; a match turns
				// that wheel, checks for a solution and consumes the event.
				if(pTouchArea==ruota[i]){
					ruota(i);
					checkFinito();
					return true;
				}
			}
		}
		return false;
	}
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

	/**
	 * Solved means every notch is zero; each wheel then grows to 1.2 over 1 s, shrinks back over 1
	 * s and fades over 2.5 s, and is unregistered so it can no longer turn.
	 */
	private void checkFinito() {
		boolean finito = true;
		for (int i = 0; i < rotazione.length; i++) {
			if(rotazione[i]!=0)
				finito = false;
		}
		if(finito){
			for (int i = 0; i < ruota.length; i++) {
				ruota[i].registerEntityModifier(
								new SequenceEntityModifier(new
										ScaleModifier(1,1,1.2f),new 
										ScaleModifier(1,1.2f,1), new 
										FadeOutModifier(2.5f)));
				scene.unregisterTouchArea(ruota[i]);
			}

			door2.setVisible(false);
			comingSoon();
		}
	}

	/**
	 * Records the level as passed and plays a chime, then builds a 56-point white font in a
	 * 256x256 atlas for the ticker text.
	 */
	private void comingSoon() {
		Utility.setNextLevel(NUM_SCENA);
		SuoniSingleton.getInstance().playCampanelle();
		BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(), mFontTexture, SceneManager.core.getAssets(), "P.TTF", 56, true, android.graphics.Color.WHITE);
		mFont.load();
		SceneManager.unloadTexturesWith(scene, mFontTexture);
		final Text text = new TickerText(40, 250, this.mFont, "More Coming Soon!", new TickerText.TickerTextOptions(HorizontalAlign.CENTER, 4), SceneManager.core.getVertexBufferObjectManager());
		// The text fades in while growing from half to full size over 10 s, then squeezes to 0.7
		// and back in two 0.2 s steps; TickerText reveals four characters per second.
		text.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(10, 0f,1),new ScaleModifier(10, .5f, 1)),new ScaleModifier(.2f, 1f, .7f),new ScaleModifier(.2f, .7f, 1f)));
		text.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(text);
	}

}
