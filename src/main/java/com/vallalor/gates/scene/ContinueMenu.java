/*
 * Builds a level-select screen with paged level banners. load() creates the scene, loads every
 * texture and starts an intro in which a closed scroll fades in, spins once and fades out. Only
 * when that intro finishes is the open map attached and initText run. initText reads the saved
 * progress, lays out a 4-by-5 grid of twenty numbered banners with two page arrows, and calls
 * changePage. changePage and onAreaTouched share numeroPagina and ultimoLivello: the arrows move
 * between pages of twenty levels, and only banners up to the saved progress are touchable.
 * Releasing one pauses the background music, rings a bell and asks SceneManager to load that
 * level.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.main.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class ContinueMenu implements IOnAreaTouchListener {
	private Scene mScene;

	private Font mFont;
	/**
	 * Twenty number labels, one per grid cell; changePage relabels these same objects when the
	 * page changes rather than creating new ones.
	 */
	private Text[] livello = new Text[20];
	/**
	 * Highest saved level index, read from preferences in initText and 0 until then.
	 */
	int ultimoLivello = 0;
	/**
	 * Banner behind the label with the same index. Tile 1 marks an unlocked level and tile 0 a
	 * locked one, and the array index is the cell offset used to work out which level to load.
	 */
	AnimatedSprite[] stend = new AnimatedSprite[20];
	Sprite freccia1, freccia2;
	private BitmapTextureAtlas freccia1TA, freccia2TA, hintTA, stendTA;
	private ITextureRegion freccia1TR, freccia2TR, hintTR;
	private TiledTextureRegion stendTR;
	private BitmapTextureAtlas mFlagTextureAtlas,mPergamenaApertaTextureAtlas, mPergamenaChiusaTextureAtlas,
			mLuceTextureAtlas;
	private BitmapTextureAtlas mParticleTextureAtlas;
	private ITextureRegion mParticleTextureRegion;

	private ITextureRegion mBackgroundTextureRegion,
			mLuceTextureRegion, mPergamenaApertaTextureRegion,
			mPergamenaChiusaTextureRegion;
	private TiledTextureRegion mSferaTextureRegion;

	private BitmapTextureAtlas mSferaTexture;

	private Sprite luce;
	private Sprite pergamenaAperta;
	private Sprite pergamenaChiusa;
	SaccaListener prossima;

	public ContinueMenu() {
		super();
	}

	/**
	 * Uses mScene and stendTR, so it must run after load. It is called from the intro's finish
	 * listener, so the grid appears only after the scroll animation ends.
	 */
	private void initText() {
		final SharedPreferences prefs = SceneManager.core.getSharedPreferences("dati", Context.MODE_PRIVATE);
		ultimoLivello = prefs.getInt("livello",0);
		// A stored 40 is pulled down to 39 so that ultimoLivello / 20 is at most 1, which limits
		// paging to two pages of twenty.
		if (ultimoLivello == 40) ultimoLivello = 39;
		
		BitmapTextureAtlas fontTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);

		mFont = FontFactory.createFromAsset(
				SceneManager.core.getFontManager(), fontTA,
				SceneManager.core.getAssets(), "P.TTF",
				48, true, -1);


		// -1 means no page has been chosen yet, so the first call opens the page holding the last
		// saved level; for example, ultimoLivello 25 gives page 1 (levels 21 to 40). load never
		// resets this field, so an instance that is loaded again keeps its current page.
		if(numeroPagina ==-1){
			numeroPagina = ultimoLivello / 20;

		}
		mFont.load();
		// Hands the font atlas to SceneManager together with the scene, as load does for every
		// other atlas.
		SceneManager.unloadTexturesWith(mScene, fontTA);

		for (int i = 0; i < livello.length; i++) {
			// Cells fill left to right, four per row, 100 px apart starting at (70, 200). For
			// example, i = 6 gives column 2 and row 1, so x = 270 and y = 300, and on page 1 that
			// label reads 27.
			final int levelNumber = ((numeroPagina *20) + i + 1);
			final int column = (i % 4);
			final int row = (i / 4);
			final int x = ((column * 100) + 70);
			final int y = ((row * 100) + 200);
			livello[i] = new Text(x, y, mFont,
					"" + levelNumber, new TextOptions(
							HorizontalAlign.CENTER),
					SceneManager.core.getVertexBufferObjectManager());
			livello[i].setZIndex(100);
			livello[i].setColor(Color.WHITE);
			// The banner sits 25 px left of and 40 px above its label, rocks between -1 and 1
			// degrees once a second, and is drawn just beneath the label (z 99 against 100). Its
			// touch area is not registered here; changePage decides that.
			stend[i] = new AnimatedSprite(x-25, y-40, stendTR,SceneManager.core.getVertexBufferObjectManager());
		stend[i].registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(0.5F,-1, 1), new RotationModifier(0.5F,1, -1))));
			stend[i].setZIndex(99);

			mScene.attachChild(stend[i]);
			mScene.sortChildren();

			mScene.attachChild(livello[i]);

		}
		// Previous and next arrows at the bottom of the screen. Both stay registered as touch
		// areas, and only their visibility shows whether a press will do anything.
		freccia1 = new Sprite(30, 680, freccia1TR,
				SceneManager.core.getVertexBufferObjectManager());
		freccia1.setZIndex(100);
		mScene.registerTouchArea(freccia1);
		mScene.attachChild(freccia1);
		freccia2 = new Sprite(300, 680, freccia2TR,
				SceneManager.core.getVertexBufferObjectManager());
		freccia2.setZIndex(100);
		mScene.registerTouchArea(freccia2);
		mScene.attachChild(freccia2);
// Applies arrow visibility and lock state for the starting page, since the loop above only set the
// numbers.
changePage();
	}

	/**
	 * Builds everything except the level grid, which waits for the intro animation; run returns a
	 * usable scene only after this has been called.
	 */
	public void load() {
		// The factory's base path is switched to gfx/particle/ before the star texture, so regions
		// created after that point load from that folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mScene = new Scene();

		try {
			// The background is read straight from assets rather than packed into an atlas. If the
			// file cannot be opened, the exception is printed and the scene carries on without a
			// background.
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/continue2.jpg");
						}
					});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(mScene, backgroundTexture);

			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(
					backgroundTexture);
			Sprite background = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			mScene.attachChild(background);
			background.setZIndex(1);

		} catch (IOException e) {
			e.printStackTrace();
		}
		freccia1TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);

		freccia1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				freccia1TA, SceneManager.core, "freccia1.png", 0, 0);
		freccia1TA.load();

		freccia2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);

		freccia2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				freccia2TA, SceneManager.core, "freccia2.png", 0, 0);
		freccia2TA.load();
		hintTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 64,
				TextureOptions.DEFAULT);

		hintTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				hintTA, SceneManager.core, "hint_y.png", 0, 0);
		hintTA.load();
		stendTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 128,
				TextureOptions.BILINEAR);
		mLuceTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mPergamenaApertaTextureAtlas  = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 1024,
				TextureOptions.BILINEAR);

		mPergamenaChiusaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 256,
				TextureOptions.BILINEAR);

		mSferaTexture = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 64,
				TextureOptions.BILINEAR);

		mFlagTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);

		mLuceTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mLuceTextureAtlas, SceneManager.core,
						"luce.png", 0, 0);
		mPergamenaApertaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPergamenaApertaTextureAtlas, SceneManager.core,
						"mappa.png", 0, 0);
		mPergamenaChiusaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPergamenaChiusaTextureAtlas, SceneManager.core,
						"perga_chiusa.png", 0, 0);
		// Two frames side by side, which animate(500) on the sfera alternates every half second.
		mSferaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mSferaTexture, SceneManager.core,
						"sfera2.png", 0, 0, 2, 1);
		// Two-frame banner strip holding the frames that changePage switches between for locked
		// and unlocked levels.
		stendTR = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(stendTA, SceneManager.core,
						"stend.png", 0, 0, 2, 1);
		stendTA.load();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		mParticleTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mParticleTextureAtlas, SceneManager.core,
						"star.png", 0, 0);

		mParticleTextureAtlas.load();

		mLuceTextureAtlas.load();
		mPergamenaChiusaTextureAtlas.load();
		mPergamenaApertaTextureAtlas.load();
		mSferaTexture.load();

		mFlagTextureAtlas.load();
		SceneManager.unloadTexturesWith(mScene, freccia1TA, freccia2TA, hintTA, stendTA, mParticleTextureAtlas,
				mLuceTextureAtlas, mPergamenaChiusaTextureAtlas, mPergamenaApertaTextureAtlas, mSferaTexture,
				mFlagTextureAtlas);

		// add area listener to the scene
		mScene.setOnAreaTouchListener(this);

		// the animated sfera, horizontally centered on the screen
		final float sferaX = (480.0F - mSferaTextureRegion
				.getWidth()) / 2 + 5;
		AnimatedSprite sfera = new AnimatedSprite(sferaX, 505,
				mSferaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		sfera.animate(500);
		sfera.setZIndex(3);
		mScene.attachChild(sfera);
		// Emits from an 80 px circle near the sfera at 1 to 50 particles per second, with at most
		// 160 alive. Each particle lives 4 seconds while its scale runs from 0.5 to 1 over 5
		// seconds, so it expires at about 0.9.
		SpriteParticleSystem particleSystem = new SpriteParticleSystem(
				new CircleOutlineParticleEmitter(sferaX, 500, 80), 1, 50, 160,
				mParticleTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		// Additive blending (source alpha, one) makes overlapping stars add up in brightness.
		particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(
				GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(
				1, 1, 1));
		particleSystem
				.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
						0, 20, 60, -100));
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(
				-5, 4f));
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(
				5, -11));
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,
				5, .5f, 1));
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4));
		particleSystem.setZIndex(2);
		mScene.attachChild(particleSystem);

		// The glow is centred horizontally and then shifted 15 px right; its vertical position
		// also starts from 480 and then adds 100.
		final float luceX = (480.0F - mLuceTextureRegion
				.getWidth()) / 2 + 15;

		final float luceY = (480.0F - mLuceTextureRegion
				.getHeight()) / 2 + 100;

		luce = new Sprite(luceX, luceY, mLuceTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// Swells between 80% and full size, six seconds per cycle, without end.
		luce.registerEntityModifier(new LoopEntityModifier(
				(new SequenceEntityModifier(new ScaleModifier(3f, 0.8f, 1f),
						new ScaleModifier(3f, 1, 0.8f)))));

		luce.setZIndex(2);
		mScene.attachChild(luce);

		// The open map is centred horizontally with its bottom 50 px above the 800 px screen edge.
		// It is only built here; the intro listener below attaches it.
		float posX = (480.0F - mPergamenaApertaTextureRegion
				.getWidth()) / 2;
		float posY = 800.0F
				- mPergamenaApertaTextureRegion.getHeight()-50;
		pergamenaAperta = new Sprite(posX,posY , mPergamenaApertaTextureRegion, SceneManager.core.getVertexBufferObjectManager());

		posX = (480.0F - mPergamenaChiusaTextureRegion
				.getWidth()) / 2 + 10;
		posY = (800.0F - mPergamenaChiusaTextureRegion
				.getHeight()) / 2;

		pergamenaChiusa = new Sprite(posX, posY + 100,
				mPergamenaChiusaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		pergamenaChiusa.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Three-second intro: fade in, one full turn, then fade out. Its finish callback attaches
		// and registers the open map and builds the grid, so the banners and arrows exist only
		// after this has fired.
		pergamenaChiusa
				.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								mScene.attachChild(pergamenaAperta);
								mScene.registerTouchArea(pergamenaAperta);
								pergamenaAperta.setZIndex(5);
								initText();

							}
						}, new FadeInModifier(1), new RotationModifier(1,0,360),
						new FadeOutModifier(1) ));
		pergamenaChiusa.setZIndex(4);

		mScene.attachChild(pergamenaChiusa);
		// Applies the z-indices set above, so the background, the glow and particles, the sfera
		// and the scroll draw in that order.
		mScene.sortChildren();

	}

	/**
	 * Current page of twenty levels; -1 until initText picks the starting page.
	 */
	int numeroPagina = -1;

	@Override
	public boolean onAreaTouched( TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Arrows react only on release. They return true even at the page limit, so the touch is
		// consumed without any change.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == freccia1) {
			if (numeroPagina > 0) {
				numeroPagina = numeroPagina - 1;
				changePage();
			}
			return true;
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == freccia2) {
			// Moving forward is allowed while the page is below ultimoLivello / 20; for example,
			// ultimoLivello 25 allows going from page 0 to page 1 but no further.
			if (ultimoLivello / 20 > numeroPagina) {
				numeroPagina = numeroPagina + 1;
				changePage();
			}
			return true;
		}
		boolean touch = false;
		int selected;
		// Finds the touched banner's cell index. Only unlocked banners are registered, so a match
		// here is always an unlocked level. The squash-and-restore bounce runs on every action
		// that reaches this point, presses as well as releases.
		for (selected = 0; selected < stend.length; selected++) {
			if (pTouchArea == stend[selected]) {
				stend[selected]
						.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f,1,  0.7f), new ScaleModifier(0.1f,0.7f,  1)));
				touch = true;
				break;

			}
		}
		if (touch) {
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				
				MainSplashscreen2.sottofondo.pause();
				SuoniSingleton.getInstance().playCampana();
				// Page offset plus cell index is one less than the number shown; for example, page
				// 1, cell 4 shows 25 and passes 24.
				SceneManager.loadScene(numeroPagina * 20 + selected);
			 
				return true;
			}

		}
		// Touches on the open map, or on anything not matched above, are not consumed.
		return false;
	}

	/**
	 * The left arrow shows from page 1 onward, and the right arrow shows while a later page can
	 * still hold an unlocked level.
	 */
	private void changePage() {
		if(numeroPagina > 0 ) {
		 freccia1.setVisible(true);
		}else freccia1.setVisible(false);
		if(ultimoLivello / 20 > numeroPagina)
			freccia2.setVisible(true); else freccia2.setVisible(false);
		for (int i = 0; i < livello.length; i++) {
			final int levelNumber = ((numeroPagina *20) + i + 1);
			livello[i].setText("" + levelNumber);
			// A cell is unlocked when its zero-based level is at most ultimoLivello; for example,
			// ultimoLivello 5 on page 0 unlocks cells 1 to 6. Unregistering before registering
			// keeps each banner registered only once, however often the page changes.
			if(levelNumber-1<= ultimoLivello) {
				stend[i].setCurrentTileIndex(1);
				mScene.unregisterTouchArea(stend[i]);
				mScene.registerTouchArea(stend[i]);
			}else {
				stend[i].setCurrentTileIndex(0);
				mScene.unregisterTouchArea(stend[i]);
			
			}
		}
	}

	/**
	 * Returns the scene built by load, or null if load has not run yet.
	 */
	public Scene run() {
		
		return mScene;
	}

}
