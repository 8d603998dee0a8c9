/*
 * Runs a 4x4 sliding-tile puzzle scene: fifteen tiles cut from one tiled texture sit on a board,
 * and posizione records, for each of the sixteen cells, which tile is there, with -1 marking the
 * empty cell. load copies a fixed start layout through init, builds the sprites and places each
 * tile at the cell that holds its index. Releasing a finger on a tile makes checkMovimento find
 * its cell and try the neighbouring cells for the empty one; a move updates the array, animates
 * the sprite and calls checkFinito. Once every tile is in the cell matching its index, the tiles
 * stop responding, and a door must be tapped, then a second one, to load the next level.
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
import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene32 implements SaccaListener, IOnAreaTouchListener {
	/**
	 * Scene number passed to the bag setup and, in nextLevel, to SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 32;

	private BitmapTextureAtlas bg1TA;
	private ITextureRegion bg1TR;

	private BitmapTextureAtlas oggettiTA;
	private TiledTextureRegion oggettiTR;

	Scene scene;

	Sprite door1;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	Sprite bg1;

	Sprite door2;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	/**
	 * Start layout indexed by cell: the value is the tile shown there, and -1 is the empty cell.
	 * It holds 0 to 14 once each plus one -1, and since a move only swaps a tile with the -1 that
	 * stays true, which checkFinito relies on.
	 */
	int[] posizioneIniziale = { 0, 6, 2, 3, 10, 5, 11, 7, 8, 14, 4, 9, 12, 1, 13, -1 };
	/**
	 * Live layout with the same encoding; init rewrites it from posizioneIniziale on each load, so
	 * a reloaded scene starts from the same layout.
	 */
	int[] posizione = new int[16];
	AnimatedSprite[] oggetti = new AnimatedSprite[15];

	/**
	 * Pixel origin of the top-left cell; cell c is drawn at column c % 4 and row c / 4, 100 px
	 * apart, so cell 6 sits at (239, 220).
	 */
	int xSposta = 39;
	int ySposta = 120;

	/**
	 * Set once the puzzle is solved; door taps are ignored until then.
	 */
	boolean finito = false;

	/**
	 * Copies element by element rather than assigning the array, so later moves never alter
	 * posizioneIniziale.
	 */
	private void init() {
		finito = false;
		for (int i = 0; i < posizioneIniziale.length; i++) {
			posizione[i] = posizioneIniziale[i];
		}
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// Asset names below resolve under this folder until it is switched to gfx/ for the door2
		// texture; the factory's base path is static, so it is still gfx/ after load returns.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene32/");

		try {

			// The background is loaded straight from the assets as a bitmap texture instead of
			// through an atlas; an IOException is only printed, and the scene is then built
			// without a background.
			final ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {

				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene32/bg.png");
				}
			});
			texture.load();
			SceneManager.unloadTexturesWith(scene, texture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);

			Sprite sp = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(sp);
			sp.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		bg1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		bg1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bg1TA, SceneManager.core, "bg1.jpg", 0, 0);
		bg1TA.load();
		bg1 = new Sprite(xSposta, ySposta, bg1TR, SceneManager.core.getVertexBufferObjectManager());
		// Straight alpha blending: the source is weighted by its alpha and the destination by one
		// minus it.
		bg1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bg1);
		bg1.setZIndex(2);

		oggettiTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 400, 400, TextureOptions.BILINEAR);
		// The 400x400 atlas is cut into 4 columns by 4 rows, so each frame is 100x100, matching
		// the cell spacing; frame i is the image of tile i.
		oggettiTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(oggettiTA, SceneManager.core, "interno.png", 0, 0, 4, 4);
		oggettiTA.load();

		// Each tile sprite is first created at the cell equal to its own index, then posiziona
		// moves it to the cell the layout assigns; for example, tile 1 starts at cell 1 and is
		// moved to cell 13, where posizioneIniziale holds 1, ending at (139, 420).
		for (int i = 0; i < oggetti.length; i++) {
			int x = i % 4;
			int y = i / 4;

			oggetti[i] = new AnimatedSprite(xSposta + x * 100, ySposta + y * 100, oggettiTR, SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setCurrentTileIndex(i);
			oggetti[i].setZIndex(1);
			posiziona(i);
			oggetti[i].setZIndex(4);
			// Every tile is registered as a touch area so that onAreaTouched receives its
			// releases.
			scene.registerTouchArea(oggetti[i]);
			scene.attachChild(oggetti[i]);
		}

		// The first door starts hidden and not touchable; checkFinito shows it and registers its
		// touch area after the solve.
		door1 = new Sprite(150, 150, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setVisible(false);
		door1.setZIndex(6);

		scene.setOnAreaTouchListener(this);

		// door2's texture lives under gfx/, so the base path must change before this call.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, bg1TA, oggettiTA, mdoor2TA);

		// The second door sits beneath door1 (z 5 against 6) and only becomes touchable after
		// door1 is tapped.
		door2 = new Sprite(150, 150, mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(5);
		door2.setVisible(false);
		scene.attachChild(door2);
		// Z indices only change the draw order after the children are sorted.
		scene.sortChildren();
	}

	private void mischia() {
		ArrayList<Integer> esiste = new ArrayList<Integer>();
		for (int i = 0; i < 15; i++) {
			esiste.add(new Integer(i));
		}
		esiste.add(new Integer(-1));
		for (int i = 0; i < posizione.length; i++) {
			int rnd = new Random().nextInt(esiste.size());
			posizione[i] = esiste.get(rnd);
			esiste.remove(rnd);
		}
	}

	/**
	 * Snaps tile i, without animation, to the cell found by trovaTessera; it is called only while
	 * load builds the tiles.
	 */
	private void posiziona(int i) {
		int casella = trovaTessera(i);
		sposta(i, casella);
	}

	private void ruota(final int indice) {
		int rotazionePartenza = posizione[indice] % 4;
		int rotazioneArrivo = (posizione[indice] + 1) % 4;
		oggetti[indice].setZIndex(2);
		scene.sortChildren();
		posizione[indice] = rotazioneArrivo;
		if (rotazionePartenza == 3 && rotazioneArrivo == 0)
			rotazioneArrivo = 4;
		oggetti[indice].registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				oggetti[indice].registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1.0f));
			}
		}, new ScaleModifier(0.5f, 1.0f, 1.2f), new RotationModifier(0.5f, rotazionePartenza * 90, rotazioneArrivo * 90)));
		oggetti[indice].setZIndex(1);

		checkFinito();
	}

	@Override
	public void unload() {

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		for (int i = 0; i < oggetti.length; i++) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				if (pTouchArea == oggetti[i]) {
					checkMovimento(i);
				}
			}
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (pTouchArea == door1 && finito) {
				SuoniSingleton.getInstance().playAperturaPorta();
				// The start x centres the door in a 480 px width, less 5 px; for a 200 px wide
				// region that is 135, and the door then slides one width left to -65 while fading
				// out over 2 s.
				float doorX = ((480 - mDoor1TextureRegion.getWidth()) / 2) - 5;
				door1.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, doorX, doorX - mDoor1TextureRegion.getWidth()), new AlphaModifier(2, 1, 0)));
				// door1 stops taking taps, and door2, visible since the solve, becomes the target.
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);

				return true;
			}
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (pTouchArea == door2 && finito) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();

			}
		}
		return false;
	}

	/**
	 * Sets the tile position instantly from the cell index, using the same grid mapping as anima.
	 */
	private void sposta(int i, int casella) {
		int x = casella % 4;
		int y = casella / 4;
		oggetti[i].setPosition(xSposta + x * 100, ySposta + y * 100);
	}

	/**
	 * Animates from the sprite's current position to the target cell over 0.5 s; for example, a
	 * move into cell 15 ends at (339, 420).
	 */
	private void anima(int i, int casella) {
		int x = casella % 4;
		int y = casella / 4;
		oggetti[i].registerEntityModifier(new MoveModifier(0.5f, oggetti[i].getX(), xSposta + x * 100, oggetti[i].getY(), ySposta + y * 100));
	}

	/**
	 * Linear search for the cell holding tile i; an input of -1 returns the empty cell, and a tile
	 * that is not in the layout gives -1.
	 */
	private int trovaTessera(int i) {
		for (int j = 0; j < posizione.length; j++) {
			if (posizione[j] == i)
				return j;
		}
		return -1;
	}

	// Tries the neighbouring cells of the tile's cell until the empty one is found
	private void checkMovimento(int i) {
		int casella = trovaTessera(i);
		// Each case lists the orthogonal neighbours of the cell in the 4x4 grid: ±1 within the row
		// and ±4 across rows. The first call that finds -1 performs the move and ends the chain.
		// Cell 5, for example, tries 1, 4, 6 and 9, while a corner has only two neighbours. If
		// none is empty, the tap does nothing.
		switch (casella) {
		case 0:
			if (checkMovimento(1, casella, i) == false) {
				checkMovimento(4, casella, i);
			}
			break;
		case 1:
			if (checkMovimento(0, casella, i) == false) {
				if (checkMovimento(2, casella, i) == false)
					checkMovimento(5, casella, i);
			}
			break;
		case 2:
			if (checkMovimento(1, casella, i) == false) {
				if (checkMovimento(3, casella, i) == false) {
					checkMovimento(6, casella, i);
				}
			}
			break;
		case 3:
			if (checkMovimento(2, casella, i) == false) {
				checkMovimento(7, casella, i);
			}
			break;
		case 4:
			if (checkMovimento(0, casella, i) == false) {
				if (checkMovimento(5, casella, i) == false)
					checkMovimento(8, casella, i);
			}
			break;
		case 5:
			if (checkMovimento(1, casella, i) == false) {
				if (checkMovimento(4, casella, i) == false) {
					if (checkMovimento(6, casella, i) == false)
						checkMovimento(9, casella, i);
				}
			}
			break;
		case 6:
			if (checkMovimento(2, casella, i) == false) {
				if (checkMovimento(5, casella, i) == false) {
					if (checkMovimento(7, casella, i) == false)
						checkMovimento(10, casella, i);
				}
			}
			break;
		case 7:
			if (checkMovimento(3, casella, i) == false) {
				if (checkMovimento(6, casella, i) == false) {
					checkMovimento(11, casella, i);
				}
			}
			break;
		case 8:
			if (checkMovimento(4, casella, i) == false) {
				if (checkMovimento(9, casella, i) == false) {
					checkMovimento(12, casella, i);
				}
			}
			break;
		case 9:
			if (checkMovimento(5, casella, i) == false) {
				if (checkMovimento(8, casella, i) == false) {
					if (checkMovimento(10, casella, i) == false)
						checkMovimento(13, casella, i);
				}
			}
			break;
		case 10:
			if (checkMovimento(6, casella, i) == false) {
				if (checkMovimento(9, casella, i) == false) {
					if (checkMovimento(11, casella, i) == false)
						checkMovimento(14, casella, i);
				}
			}
			break;
		case 11:
			if (checkMovimento(7, casella, i) == false) {
				if (checkMovimento(10, casella, i) == false) {
					checkMovimento(15, casella, i);
				}
			}
			break;
		case 12:
			if (checkMovimento(8, casella, i) == false) {
				checkMovimento(13, casella, i);
			}
			break;
		case 13:
			if (checkMovimento(9, casella, i) == false) {
				if (checkMovimento(12, casella, i) == false)
					checkMovimento(14, casella, i);
			}
			break;
		case 14:
			if (checkMovimento(10, casella, i) == false) {
				if (checkMovimento(13, casella, i) == false)
					checkMovimento(15, casella, i);
			}
			break;
		case 15:
			if (checkMovimento(14, casella, i) == false) {
				checkMovimento(11, casella, i);
			}
			break;

		}
	}

	/**
	 * Moves tile oggetto from cell partenza into cell casella if casella is empty, swapping it
	 * with the -1. It then plays a click, animates the tile and checks for a solve. The return
	 * value tells the caller whether the move happened, so it can stop trying other neighbours.
	 */
	private boolean checkMovimento(int casella, int partenza, int oggetto) {
		if (posizione[casella] == -1) {
			posizione[casella] = oggetto;
			posizione[partenza] = -1;
			SuoniSingleton.getInstance().playAggancio(false);
			anima(oggetto, casella);
			checkFinito();
			return true;
		} else
			return false;
	}

	/**
	 * Solved when cells 0 to 14 hold tiles 0 to 14 in order; cell 15 is not checked, because with
	 * each tile present once it must then hold -1.
	 */
	private void checkFinito() {
		boolean fine = true;
		for (int i = 0; i < posizione.length - 1; i++) {
			if (posizione[i] != i) {
				fine = false;
				break;
			}
		}
		if (fine) {
			SuoniSingleton.getInstance().playCampanelle();
			// The loop body runs once per tile to drop every tile's touch area; the pulse modifier
			// and door1's touch area are added only on the first pass, so neither is registered
			// fifteen times.
			for (int i = 0; i < oggetti.length; i++) {
				finito = true;
				scene.unregisterTouchArea(oggetti[i]);
				door1.setVisible(true);
				if (i == 0) door1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1.0f, 1.0f, 1.2f), new ScaleModifier(1.0f, 1.2f, 1.0f))));
				door2.setVisible(true);
				if (i == 0) scene.registerTouchArea(door1);
				scene.sortChildren();
			}
		}

	}

	/**
	 * Asks SceneManager to load by this scene's number, records the level through Utility, and
	 * then calls unload, which does nothing here.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
