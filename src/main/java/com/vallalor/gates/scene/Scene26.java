/*
 * Builds and runs a five-word sliding puzzle scene with two doors, using AndEngine. load() creates
 * the background, a front door, a back door drawn behind it and five word sprites, then registers
 * this object as the scene's area touch listener. Releasing a tap on the word in the first or last
 * slot carries it to the other end while the middle words slide over, then rotates
 * situazioneAttuale and calls checkFinito. When the slot map equals soluzione, the words shrink
 * and fade and the front door becomes tappable. Tapping the front door slides it left and enables
 * the back door, whose tap calls nextLevel.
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
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.util.modifier.IModifier;

/**
 * Serves as both the scene's SaccaListener and its area touch listener for the word sprites.
 */
public class Scene26 implements SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 26;
	
	private Scene scene;

	// GENERALI
	private ITextureRegion mBackgroundTextureRegion;

	// gestione della porta
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	Sprite door1;

	private Sprite door2;

	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;

	// gestione indovinello

	private BitmapTextureAtlas paroleTA;
	TiledTextureRegion paroleTR;
	
	AnimatedSprite[] parole = new AnimatedSprite[5];

	/**
	 * Set by checkFinito once the map is solved; door1's handler opens the door only when this is
	 * true.
	 */
	boolean finito = false;
	/** True from a tap on a word until its move has rotated the slot map. */
	boolean inMovimento = false;
	
	/**
	 * Maps each slot, left to right, to the index in parole of the word shown there; load() sets
	 * it to 0..4 to match where the sprites start.
	 */
	int[] situazioneAttuale = new int[5];
	/**
	 * Slot map that counts as solved: the reverse of the starting order, with sprite 4 in the
	 * leftmost slot and sprite 0 in the rightmost.
	 */
	int[] soluzione = {4,3,2,1,0};
	
	// POSIZIONI X e Y
	int x = 58;
	int y = 84;

	/**
	 * Slot x positions are 58, 128, 198, 268 and 338, 70 apart, and every slot shares y 84.
	 */
	int[] xPosizioni = {x,x+70,x+70*2,x+70*3,x+70*4};
	int[] yPosizioni = {y,y,y,y,y};
	
	/**
	 * Resets the flags on each load, so a reloaded scene starts unsolved and accepts taps.
	 */
	private void init() {
		finito = false;
		inMovimento = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene26/");
		
		/* Carica gli sfondi */
		try {
			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {

							return SceneManager.core.getAssets().open("gfx/scene26/bg.png");
						}
					});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			final Sprite background = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			background.setZIndex(3);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
 		//porta
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		// door1 is not registered as a touch area here, so this handler only runs after
		// checkFinito registers it.
		door1 = new Sprite(145, 200, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) {
					return false;
				}

				if (finito) {
					SuoniSingleton.getInstance().playAperturaPorta();;
					// Centres the door on a 480-wide screen and shifts it 5 left. For example, a
					// 190-wide region gives (480-190)/2-5 = 140, and the door slides to -50 over 2
					// seconds.
					float posizioneInizialeDestra = (480 - mDoor1TextureRegion.getWidth()) / 2;
					posizioneInizialeDestra -= 5;
					final MoveXModifier mod1 = new MoveXModifier(2, posizioneInizialeDestra, posizioneInizialeDestra - mDoor1TextureRegion.getWidth());

					this.registerEntityModifier(mod1);
					// Swapping the touch areas passes further taps to the back door and stops
					// door1 from sliding a second time.
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
				}

				return true;
			}
		};
		// GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA give ordinary alpha blending.
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		
		
		//oggetti
		paroleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 64, TextureOptions.BILINEAR);
		// The 512x64 atlas holds a 5x1 strip of word tiles, one tile per word.
		paroleTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(paroleTA, SceneManager.core, "g.png", 0, 0, 5, 1);
		paroleTA.load();

		for (int i = 0; i < parole.length; i++) {
			situazioneAttuale[i] = i;
			parole[i] = new AnimatedSprite(xPosizioni[i],yPosizioni[i], paroleTR,SceneManager.core.getVertexBufferObjectManager());
			// Each sprite shows a different tile: sprites 0-4 start on tiles 4, 2, 0, 1 and 3.
			if (i==0) parole[i].setCurrentTileIndex(4);
			if (i==1) parole[i].setCurrentTileIndex(2);
			if (i==2) parole[i].setCurrentTileIndex(0);
			if (i==3) parole[i].setCurrentTileIndex(1);
			if (i==4) parole[i].setCurrentTileIndex(3);
			scene.attachChild(parole[i]);
			parole[i].setZIndex(4);
			scene.registerTouchArea(parole[i]);
		}
 		// The back-door image is loaded from gfx/ rather than gfx/scene26/, so the base path is
 		// switched before loading it.
 		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		//porta2
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, paroleTA, mdoor2TA);
		door2 = new Sprite(140, 200, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) {
					return false;
				}
				SuoniSingleton.getInstance().playPassi();
				nextLevel();

				return true;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// sortChildren orders the children by z-index, giving the draw order door2 (1), door1 (2),
		// background (3), then the words (4).
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The isDisposed check means repeated calls dispose the scene only once.
		if (!scene.isDisposed())
			scene.dispose();
	}

	//ON_TOUCH
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		for (int i = 0; i < parole.length; i++) {
			// Only ACTION_UP on the word in the first or last slot does anything, and only while
			// no move is under way. Taps on slots 1-3 fall through and return false.
			if(!inMovimento && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == parole[i]) {
				//aggiornamento situazione
				if (i == situazioneAttuale[0]) {
					SuoniSingleton.getInstance().playPietre2();
					// Setting inMovimento before the animation blocks further word taps until the
					// listener rotates the map.
					inMovimento = true;
					// la prima parola passa sopra le altre fino alla quarta posizione, le altre scorrono a sinistra
					parole[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							// situazioneAttuale still holds the old map here, so [0] is the tapped
							// word. It drops back to y 84 while the words in slots 1-3 slide one
							// slot left.
							parole[situazioneAttuale[0]].registerEntityModifier(new MoveYModifier(0.5f, yPosizioni[0]-70+12, yPosizioni[0]));
							parole[situazioneAttuale[1]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[1], xPosizioni[0]));
							parole[situazioneAttuale[2]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[2], xPosizioni[1]));
							parole[situazioneAttuale[3]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[3], xPosizioni[2]));
							// Rotates slots 0-3 left, putting the tapped word in slot 3 and
							// leaving slot 4 untouched. For example, [0,1,2,3,4] becomes
							// [1,2,3,0,4].
							int j=situazioneAttuale[0];
							situazioneAttuale[0]=situazioneAttuale[1];
							situazioneAttuale[1]=situazioneAttuale[2];
							situazioneAttuale[2]=situazioneAttuale[3];
							situazioneAttuale[3]=j;
							inMovimento = false;
							checkFinito();
						}}, new MoveYModifier(0.5f, yPosizioni[0], yPosizioni[0]-70+12), new MoveXModifier(0.5f, xPosizioni[0], xPosizioni[3])));
					return true;
				}else if (i == situazioneAttuale[4]) {
					SuoniSingleton.getInstance().playPietre2();
					inMovimento = true;
					// l'ultima parola passa sotto le altre fino alla seconda posizione, le altre scorrono a destra
					parole[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							parole[situazioneAttuale[4]].registerEntityModifier(new MoveYModifier(0.5f, yPosizioni[4]+70-12, yPosizioni[4]));
							parole[situazioneAttuale[1]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[1], xPosizioni[2]));
							parole[situazioneAttuale[2]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[2], xPosizioni[3]));
							parole[situazioneAttuale[3]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[3], xPosizioni[4]));
							// Rotates slots 1-4 right, putting the tapped word in slot 1 and
							// leaving slot 0 untouched. For example, [0,1,2,3,4] becomes
							// [0,4,1,2,3].
							int j=situazioneAttuale[4];
							situazioneAttuale[4]=situazioneAttuale[3];
							situazioneAttuale[3]=situazioneAttuale[2];
							situazioneAttuale[2]=situazioneAttuale[1];
							situazioneAttuale[1]=j;
							inMovimento = false;
							checkFinito();
						}}, new MoveYModifier(0.5f, yPosizioni[4], yPosizioni[4]+70-12), new MoveXModifier(0.5f, xPosizioni[4], xPosizioni[1])));
					return true;
				}
			}
		}
		return false;
	}

	// COSA SUCCEDE ALLA FINE

	private void checkFinito() {
		// Runs after each completed move and compares every slot with soluzione, stopping at the
		// first mismatch.
		boolean successo = true;
		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				successo = false;
				break;
			}
		}
		if (successo) {
			SuoniSingleton.getInstance().playCampanelle();;
			for (int i = 0; i < parole.length; i++) {
				final int indice=i;
				// Each word shrinks from scale 1 to 0.5 over 2 s, then fades from alpha 1 to 0
				// over 2 s, and is hidden when the sequence ends.
				parole[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						parole[indice].setVisible(false);
					}
				},new ScaleModifier(2, 1, 0.5f), new AlphaModifier(2, 1,0)));
			}
			// Only at this point does door1 become a touch area, and setting finito alongside it
			// lets door1's handler open the door.
			scene.registerTouchArea(door1);
			finito = true;
		}
	}

	private void nextLevel() {
		// The next scene is requested and the level recorded before unload disposes this scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
