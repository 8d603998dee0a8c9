/*
 * Runs the first playable scene: a background with two stacked doors. Pressing the front door
 * slides it aside, sends a two-frame animated sprite to a random point, and makes the back door
 * the active touch area. Pressing the back door then plays footsteps and moves on to the next
 * scene. load builds the scene and registers it with SaccaSingleton under scene number 1, run
 * hands it to the caller, and unload tears it down. The door swap in onAreaTouched is the only
 * change of state, so the back door cannot be entered before the front one is opened.
 */
package com.vallalor.gates.scene;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class Scene1 implements IOnAreaTouchListener, SaccaListener {

	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;

	private Scene scene;

	/**
	 * Scene number passed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 1;

	private Sprite door2;

	private Sprite door1;

	private TiledTextureRegion mPipiTextureRegion;

	private BitmapTextureAtlas mPipiTextureAtlas;

	@Override
	public void load() {
		init();
		scene = new Scene();
		// Registers this listener and the new scene with the shared SaccaSingleton before any
		// content is added.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");

		try {
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene1/1.png");
						}
					});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);

			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(
					backgroundTexture);
			Sprite background = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			// The background gets z 3, above both doors (z 1 and 2), once sortChildren runs at the
			// end of load.
			background.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);

		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		// Both doors share this x: centred on the 480 px width using door1's width, then nudged 5
		// px left.
		final float porta1X = (480.0F - mDoor1TextureRegion
				.getWidth()) / 2 - 5;
		// Switching the base path here makes portanera2.png load from gfx/ rather than from
		// gfx/scene1/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);

		mDoor2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mDoor2TextureAtlas);
		// The back door starts without a touch area and becomes touchable only after the front
		// door is opened.
		door2 = new Sprite(porta1X, 192, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		door2.setZIndex(1);
		scene.attachChild(door2);

		scene.setOnAreaTouchListener(this);

		door1 = new Sprite(porta1X, 192, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Removes both doors' touch areas, then disposes the scene only if it is not disposed
		// already, so a second call does not dispose it again.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		
		if (!scene.isDisposed()) scene.dispose();
	}

	/**
	 * Runs on the front-door press, so this texture loads only then. The sprite is created at
	 * (240, 266), but its Y move starts at 400, so it jumps there and eases out over one second
	 * toward a random point within 0 to 480 by 0 to 800.
	 */
	private void loadNewTexture() {

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");

		mPipiTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 32,
				TextureOptions.BILINEAR);

		mPipiTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mPipiTextureAtlas, SceneManager.core,
						"pipi2.png", 0, 0, 2, 1);

		mPipiTextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mPipiTextureAtlas);
		AnimatedSprite pipi = new AnimatedSprite(240,
				266, mPipiTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		pipi.animate(500);
		final float movindX = MathUtils.RANDOM.nextFloat()
				* 480.0F;
		final float movindY = MathUtils.RANDOM.nextFloat()
				* 800.0F;
		pipi.registerEntityModifier(
				new ParallelEntityModifier(
						new MoveXModifier(1, 240,
								movindX, EaseQuadOut.getInstance()),
						new MoveYModifier(1,
								400, movindY,
								EaseQuadOut.getInstance())));

		scene.attachChild(pipi);

	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea area,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only presses react. door1 is unregistered in the same branch, so the front-door branch
		// runs at most once per load.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (area == door1) {
				/** animazione di apertura porta */
				SuoniSingleton.getInstance().playAperturaPorta();

				final float newDoorX = (480.0F - mDoor1TextureRegion
						.getWidth()) / 2 - 5;

				// Slides the front door left by its own width over two seconds, starting from the
				// x where it was placed.
				door1.registerEntityModifier(new MoveXModifier(2, newDoorX,
						newDoorX - mDoor1TextureRegion.getWidth()));
				/** sprite animato che si sposta in un punto casuale */
				loadNewTexture();
				/** gestisci area di tocco della nuova porta */
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
			} else {
				if (area == door2) {
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				}

			}

		}
		return false;
	}

	/**
	 * Asks SceneManager to load the next scene, then releases this one, then records progress
	 * using the same scene number.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

	private void init() {

	}
}
