/*
 * Builds and drives the inventory bar at the bottom of a level scene: a bag background, four
 * shield slots that mark the selected item, a reload button that rebuilds the level, a key button
 * that can open a dialog offering a rewarded video, and the level number. One shared instance is
 * reused across levels, so initSacca must run for each new scene before the slot methods, which
 * index selezionato, scudo and oggetti with the same slot index 0 to 3. Each slot keeps a state
 * code in selezionato that the slot methods set and getSelezionato reports. The textures loaded
 * here are handed to SceneManager, which unloads them once the scene slides away.
 */
package com.vallalor.gates.common;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.vallalor.gates.main.MainSplashscreen2;
import com.vallalor.gates.main.R;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class SaccaSingleton {

	/**
	 * Created by the first getInstance call and never reset, so every level shares the same slot
	 * arrays and listener.
	 */
	private static SaccaSingleton instance = null;
	private BitmapTextureAtlas saccaTextureAtlas;
	private TextureRegion saccaTextureRegion;
	private Sprite sacca, reload, key;
	/**
	 * Per-slot state code: 0 after initSacca, 1 after an item is inserted or deselected, 2 for the
	 * selected slot, 4 after removal.
	 */
	int[] selezionato = new int[4];
	/**
	 * Two-tile shields, one per slot; tile 1 marks the selected slot and tile 0 every other.
	 */
	AnimatedSprite[] scudo = new AnimatedSprite[4];
	/**
	 * Item sprites per slot; an entry stays null until inserisciOggetto fills it.
	 */
	Sprite[] oggetti = new Sprite[4];
	private SaccaListener saccaListener;
	/**
	 * Level number shown in the bar and passed on by saltaLivello.
	 */
	int numScena = 1;
	private Font mFont;

	// PROTECTED COSTRUCTOR CLASS
	protected SaccaSingleton() {
	}

	// RETURN SINGLETON
	public static SaccaSingleton getInstance() {
		if (instance == null)
			instance = new SaccaSingleton();
		return instance;
	}

	/**
	 * Returns the state code of slot i; an i outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public int getSelezionato(int i) {
		return selezionato[i];
	}

	/**
	 * Replaces all sprites and resets every slot to state 0, attaches everything to scena and
	 * registers reload and key as its touch areas.
	 */
	public void initSacca(Scene scena, SaccaListener saccaListener, int numScena) {
		this.numScena = numScena;
		this.saccaListener = saccaListener;
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		saccaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		saccaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saccaTextureAtlas,
				SceneManager.core, "sacca.png", 0, 0);
		saccaTextureAtlas.load();
		// The bag sits at y 620 with z index 1, below the shields at z index 2.
		sacca = new Sprite(0, 620, saccaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		sacca.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		sacca.setZIndex(1);
		scena.attachChild(sacca);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlas scudoAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128,
				TextureOptions.BILINEAR);
		TiledTextureRegion scudoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scudoAtlas,
				SceneManager.core, "scudo.png", 0, 0, 2, 1);
		scudoAtlas.load();
		for (int i = 0; i < scudo.length; i++) {
			// Slots are 80 px apart from x 85: slot 0 at 85, slot 3 at 325.
			scudo[i] = new AnimatedSprite(85 + (i * 80), 630, scudoTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scudo[i].setZIndex(2);
			scudo[i].setCurrentTileIndex(0);
			selezionato[i] = 0;
			scena.attachChild(scudo[i]);
		}

		BitmapTextureAtlas reloadtextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR);
		TextureRegion reloadTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(reloadtextureAtlas, SceneManager.core, "reload.png", 0, 0);
		reloadtextureAtlas.load();
		reload = new Sprite(400, 625, reloadTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {

				case TouchEvent.ACTION_UP:

					// On release the button shrinks to 0.7 and back over 0.4 s; the level is
					// rebuilt only after this pulse finishes.
					this.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									
									// Rebuilds the current level through the listener: unload,
									// then load, then run() supplies the scene that
									// SceneManager.setScene slides to.
									saccaListener.unload();
									saccaListener.load();
									SceneManager.setScene(saccaListener.run());
	
								}
							}, new SequenceEntityModifier(new ScaleModifier(0.2f, 1.0f, 0.7f),
									new ScaleModifier(0.2f, 0.7f, 1.0f))));

					return true;
				}
				return false;
			};
		};
		reload.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The high z index keeps the button above the bag and the shields.
		reload.setZIndex(99999);

		scena.registerTouchArea(reload);
		scena.attachChild(reload);

		// KEY
		
		BitmapTextureAtlas tastoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR);
		TextureRegion tastoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(tastoTextureAtlas,
				SceneManager.core, "key.png", 0, 0);
		tastoTextureAtlas.load();
		key = new Sprite(335, 625, tastoTextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {

				case TouchEvent.ACTION_UP:

					this.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									// Unlike reload, the key acts as its pulse starts, and only
									// while CoolDown allows it and the key is visible;
									// nascondiCoin hides it.
									if (CoolDown.getSharedInstance().checkValidity() && key.isVisible()) {
										// The Android dialog has to be built on the UI thread, not
										// on the engine thread that delivers this callback.
										MainSplashscreen2.istanza.runOnUiThread(new Runnable() {
											public void run() {
												final Dialog dialog = new Dialog(MainSplashscreen2.istanza);
												dialog
														.setTitle(MainSplashscreen2.istanza.getString(R.string.magic_coins));
												dialog.setContentView(R.layout.coin);
												Button dialogButton = (Button) dialog.findViewById(R.id.rateBtn);
												dialogButton.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The dialog is dismissed whichever button is
														// pressed; only this one asks for the rewarded
														// video.
														MainSplashscreen2.istanza.showRewardedVideo();

														dialog.dismiss();
													}
												});
												Button dialogButton2 = (Button) dialog.findViewById(R.id.noThanksBtn);
												dialogButton2.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
												dialog.show();
											}
										});
									}
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

								}
							}, new SequenceEntityModifier(new ScaleModifier(0.2f, 1.0f, 0.7f),
									new ScaleModifier(0.2f, 0.7f, 1.0f))));
					return true;
				}
				return false;
			};
		};
		key.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		key.setZIndex(99999);

		scena.registerTouchArea(key);
		scena.attachChild(key);

		BitmapTextureAtlas fontTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(), fontTextureAtlas,
				SceneManager.core.getAssets(), "U.TTF", 26, true, Color.WHITE);
		mFont.load();
		// All five atlases, including the font's, are registered under scena and unloaded once
		// that scene has slid away.
		SceneManager.unloadTexturesWith(scena, saccaTextureAtlas, scudoAtlas, reloadtextureAtlas, tastoTextureAtlas,
				fontTextureAtlas);

		// For numScena 9 the number starts at x 30 and for 12 at x 20; exactly 10 still gets 30.
		int margin = (numScena > 10) ? 20 :30; 
		
		Text t = new Text(margin, 650, mFont, "" + numScena, new TextOptions(HorizontalAlign.CENTER),
				SceneManager.core.getVertexBufferObjectManager());
		t.setZIndex(99999);
		t.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scena.attachChild(t);
	}

	/**
	 * Sets slot i to state 1, sizes ogg to 50x50 and places it at x 95 + 85·i, e.g. slot 2 at 265;
	 * the sprite is only positioned here, not attached to a scene.
	 */
	public void inserisciOggetto(int i, Sprite ogg) {
		selezionato[i] = 1;
		oggetti[i] = ogg;
		oggetti[i].setSize(50, 50);
		oggetti[i].setPosition(95 + (i * 85), 640);
		scudo[i].setCurrentTileIndex(0);
	}

	/**
	 * Sets state 4 and hides the slot's sprite; oggetti[i] must already be filled by
	 * inserisciOggetto or this throws NullPointerException.
	 */
	public void removeOggetto(int i) {
		selezionato[i] = 4;
		oggetti[i].setVisible(false);
		scudo[i].setCurrentTileIndex(0);
	}

	public void deselezionaOggetto(int i) {
		selezionato[i] = 1;
		scudo[i].setCurrentTileIndex(0);
	}

	/**
	 * Gives slot i state 2 and tile 1 and returns any other slot at state 2 to 1, so at most one
	 * slot is selected; slots at 0 or 4 are left untouched.
	 */
	public void selezionaOggetto(int i) {
		for (int z = 0; z < selezionato.length; z++) {
			if (z == i) {
				selezionato[i] = 2;
				scudo[i].setCurrentTileIndex(1);
			} else if (selezionato[z] == 2) {
				selezionato[z] = 1;
				scudo[z].setCurrentTileIndex(0);
			}
		}
	}

	/**
	 * Both key methods do nothing until initSacca has created the key.
	 */
	public void visualizzaCoin() {
		if (key != null) {
			key.setVisible(true);
		}
	}

	public void nascondiCoin() {
		if (key != null) {
			key.setVisible(false);
		}
	}

	/**
	 * Plays the step sound, unloads the current level, records numScena and loads index numScena;
	 * since loadScene builds Scene(i+1) for index i, numScena 5 loads Scene6.
	 */
	public void saltaLivello() {
		SuoniSingleton.getInstance().playPassi();
		saccaListener.unload();
		Utility.setNextLevel(numScena);
		SceneManager.loadScene(numScena);
	}

}
