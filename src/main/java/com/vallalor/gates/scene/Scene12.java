/*
 * Runs one puzzle room as a scene: it builds the sprites in `load`, then `onAreaTouched` moves the
 * player through a fixed chain of unlocks, and `run` and `unload` hand out and dispose the scene.
 * Selecting the hammer (bag slot 0) lets each of five bottles be smashed. Breaking all five
 * reveals and drops a knife. Collecting the knife makes the spider touchable, and three knife hits
 * remove it. That unlocks the first door, whose opening exposes the second door that leads to the
 * next level. Progress is held in the `toccato`, `rotto` and `animazioneFinita` fields, which
 * `init` resets on every load.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class Scene12 implements IOnAreaTouchListener, SaccaListener{

	/**
	 * Scene number passed to the bag at load time and to the level-progression calls in
	 * `nextLevel`.
	 */
	private static int NUM_SCENA=12;
	 
	/**
	 * One flag per bottle, indexed like `bottle`; true once that bottle has been smashed, so each
	 * bottle breaks only once.
	 */
	boolean[] toccato= new boolean[5];
	
	private Scene scene;

	private BitmapTextureAtlas mRagnaTextureAtlas;
	private ITextureRegion mBackgroundTextureRegion;
	private ITextureRegion mD1TextureRegion,mD2TextureRegion,mC1TextureRegion,mColtelloTextureRegion,mRagnaTextureRegion,mMartelloTextureRegion;
	private Sprite door1,door2,coltello,ceiling;
	private BitmapTextureAtlas mD1TextureAtlas,mD2TextureAtlas,mcoltelloTA,mC1TA,mMartelloTA;
	
	private ITextureRegion mB1TextureRegion;
	private BitmapTextureAtlas mB1TA;
	private ITextureRegion mB2TextureRegion;
	private BitmapTextureAtlas mB2TA;
	private ITextureRegion mB3TextureRegion;
	private BitmapTextureAtlas mB3TA;
	private ITextureRegion mB4TextureRegion;
	private BitmapTextureAtlas mB4TA;
	private ITextureRegion mB5TextureRegion;
	private BitmapTextureAtlas mB5TA;
	
	Sprite[] bottle= new Sprite[5];
	
	
	
	private Sprite ragna,martello;
	/**
	 * Knife hits on the spider, from 0 up to 3; the third hit (taken while the value is 2) removes
	 * it.
	 */
	int rotto=0;
	
	SpriteParticleSystem particleSystem;
	Color colore;

	/**
	 * Set by the knife's move-animation listener; knife pickup is refused until the drop animation
	 * has finished.
	 */
	boolean animazioneFinita=false;

	/**
	 * Resets all puzzle progress so that a repeated `load` starts from the initial state rather
	 * than the flags of an earlier play.
	 */
	private void init(){
		animazioneFinita=false;
		rotto=0;
		for (int i=0;i<toccato.length;i++){
			toccato[i]=false;
		}
	}
	@Override
	public void load() {
		init();
		scene = new Scene();
		// The bag is set up with this scene, this object as its listener and the scene number
		// before any sprite is built.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);


		// 1 - Set up bitmap textures
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene12/");

		try {  
			ITexture backgroundTexture1 = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener()
			{  
				@Override  
				public InputStream open() throws IOException
				{  
					return SceneManager.core.getAssets().open("gfx/scene12/wine.png");
				}  
			});
			backgroundTexture1.load();
			// The non-atlas background texture goes to the same `unloadTexturesWith` call used for
			// all atlases at the end of `load`.
			SceneManager.unloadTexturesWith(scene, backgroundTexture1);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture1);
			Sprite background1=new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background1);
			background1.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 1 - Set up bitmap textures
		mD1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mD1TextureRegion = 
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(mD1TextureAtlas, SceneManager.core, "winedoor.png",0, 0);
		mD1TextureAtlas.load();
		door1 = new Sprite(160, 140, mD1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// Standard alpha blending, so the door's own alpha, which the fade-out later lowers,
		// controls how transparent it appears.
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);
		
		mRagnaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mRagnaTextureRegion = 
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(mRagnaTextureAtlas, SceneManager.core, "ragna.png",0, 0);
		mRagnaTextureAtlas.load();
		// The spider starts without a touch area; it becomes touchable only after the knife is
		// collected.
		ragna = new Sprite(150, 200, mRagnaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(ragna);
		ragna.setZIndex(4);

		
		//creo il soffitto
		mC1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		mC1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mC1TA, SceneManager.core, "cellar.png", 0, 0);
		mC1TA.load();
		ceiling = new Sprite(100, 60, mC1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(ceiling);
		scene.registerTouchArea(ceiling);
		ceiling.setZIndex(4);

		//creo  le bottiglie
		mB1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB1TA, SceneManager.core, "b1.png", 0, 0);
		mB1TA.load();
		// The bottles sit in a row at y 40, spaced 60 px apart from x 110 to 350, at z 5 above the
		// ceiling (z 4).
		bottle[0] = new Sprite(110, 40, mB1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[0]);
		scene.registerTouchArea(bottle[0]);
		bottle[0].setZIndex(5);
		
		mB2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB2TA, SceneManager.core, "b2.png", 0, 0);
		mB2TA.load();
		bottle[1] = new Sprite(170, 40, mB2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[1]);
		scene.registerTouchArea(bottle[1]);
		bottle[1].setZIndex(5);

		mB3TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB3TA, SceneManager.core, "b3.png", 0, 0);
		mB3TA.load();
		bottle[2] = new Sprite(230, 40, mB3TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[2]);
		scene.registerTouchArea(bottle[2]);
		bottle[2].setZIndex(5);

		mB4TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB4TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB4TA, SceneManager.core, "b4.png", 0, 0);
		mB4TA.load();
		bottle[3] = new Sprite(290, 40, mB4TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[3]);
		scene.registerTouchArea(bottle[3]);
		bottle[3].setZIndex(5);

		mB5TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB5TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB5TA, SceneManager.core, "b5.png", 0, 0);
		mB5TA.load();
		bottle[4] = new Sprite(350, 40, mB5TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[4]);
		scene.registerTouchArea(bottle[4]);
		bottle[4].setZIndex(5);
		
		//creo il coltello
		mcoltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mColtelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mcoltelloTA, SceneManager.core, "coltello.png", 0, 0);
		mcoltelloTA.load();
		coltello = new Sprite(280, 80, mColtelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(coltello);
		// The knife is invisible (alpha 0) and has no touch area until every bottle is broken.
		coltello.setAlpha(0);
		coltello.setZIndex(5);
		
		//creo il martello
		mMartelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mMartelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mMartelloTA, SceneManager.core, "martello.png", 0, 0);
		mMartelloTA.load();
		martello = new Sprite(90, 380, mMartelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(martello);
		scene.registerTouchArea(martello);
		martello.setZIndex(5);
		
		//creo la porta che dovra' comparire
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mD2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mD2TextureRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mD2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mD2TextureAtlas.load();
		SceneManager.unloadTexturesWith(scene, mD1TextureAtlas, mRagnaTextureAtlas, mC1TA, mB1TA, mB2TA, mB3TA, mB4TA, mB5TA,
				mcoltelloTA, mMartelloTA, mD2TextureAtlas);
		door2 = new Sprite(160, 140, mD2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// The second door sits at the same position as the first but at a lower z; it only gets a
		// touch area once the first door is opened.
		door2.setZIndex(1);
		scene.attachChild(door2);


		scene.setOnAreaTouchListener(this);

		// Z-indexes set above take effect only after this sort; without it, children draw in
		// attach order.
		scene.sortChildren();
	}

	@Override
	public Scene run() { 
		return scene;
	}

	@Override
	public void unload() {
		// The disposed check means a second `unload`, for example after `nextLevel`, does not
		// dispose the scene again.
		if (!scene.isDisposed()){
			scene.dispose();
		}
	}
	@Override
	public boolean onAreaTouched(TouchEvent event, ITouchArea area, float pX,
			float pY) {


		// Only the initial press is handled; every other action falls through and returns false.
		switch (event.getAction()){
		case TouchEvent.ACTION_DOWN: 

			for (int i=0;i<bottle.length;i++){
				// A bottle breaks only when it is the touched area, has not been broken yet, and
				// bag slot 0 (the hammer) is in state 2, the state that the hammer branch below
				// treats as selected.
				if ((area==bottle[i])&&!toccato[i]&&(SaccaSingleton.getInstance().getSelezionato(0)==2)){
					SuoniSingleton.getInstance().playVetro();
					toccato[i]=true;

					bottle[i].setVisible(false);
					// The bottle is hidden rather than detached, so the explosion is attached to
					// its parent and placed 30 px below the bottle's position.
					createExplosion(bottle[i].getX() , bottle[i].getY() + 30 , i ,bottle[i].getParent());
					
					// Scans all five flags after each break, so the reveal happens exactly on the
					// last bottle, whatever order they were broken in.
					boolean tutti=true;
					for (int j=0;j<bottle.length;j++){
						if (!toccato[j]){
							tutti=false;
						}
					}
					if (tutti){
						coltello.setAlpha(1.0f);
						scene.registerTouchArea(coltello);
						IEntityModifier.IEntityModifierListener mAnimationListener = new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {
								
							}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								animazioneFinita=true;
							}
						};
						// Drops the knife over 5 seconds with a bouncing ease; the listener marks
						// the animation finished so the knife can then be picked up.
						coltello.registerEntityModifier(new MoveModifier(5, 410, 280, 160, 550, mAnimationListener, EaseBounceOut.getInstance()));
						ceiling.registerEntityModifier(new FadeOutModifier(1));
						// Returns at once so the fifth break is not also handled by the branches
						// below.
						return true;
					}
				}
			}

			// Slot 0 state decides the hammer tap: 0 puts it in the bag, 1 selects it and 2
			// deselects it.
			if ((area==martello)&&(SaccaSingleton.getInstance().getSelezionato(0)==0)){
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				return true;
			}
			else if ((area==martello)&&(SaccaSingleton.getInstance().getSelezionato(0)==1))
			{
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			}
			else if (area==martello&&(SaccaSingleton.getInstance().getSelezionato(0)==2))
			{
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}

			else if ((area==coltello)&&(SaccaSingleton.getInstance().getSelezionato(1)==0)&&animazioneFinita){
				scene.registerTouchArea(ragna);
				SaccaSingleton.getInstance().inserisciOggetto(1, coltello);
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}
			else if ((area==coltello)&&(SaccaSingleton.getInstance().getSelezionato(1)==1))
			{
				SaccaSingleton.getInstance().selezionaOggetto(1);
				return true;
			}
			else if (area==coltello&&(SaccaSingleton.getInstance().getSelezionato(1)==2))
			{
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			}
			else if (area==coltello&&(SaccaSingleton.getInstance().getSelezionato(1)==2))
			{
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			}
			//porte
			else if(area==door1){
				// Centres the door on a 480-px-wide layout and moves it left by its own width. For
				// example, a 160 px wide region gives (480-160)/2 = 160, then 155, and the door
				// slides from x 155 to x -5 over 2 seconds while fading.
				float destra=(480-mD1TextureRegion.getWidth())/2;
				float posXfinale = destra-5;
				door1.registerEntityModifier(new ParallelEntityModifier(							
						new FadeOutModifier(2), //effettoLight
						new MoveXModifier(2, posXfinale, posXfinale-mD1TextureRegion.getWidth())));
				SuoniSingleton.getInstance().playAperturaPorta();

				// Swaps touch areas so the open door can't be retriggered and the door behind it
				// becomes the exit.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
			}
			else if (area==door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
			
			else if ((area==ragna)&&(SaccaSingleton.getInstance().getSelezionato(1)==2)){
				// With the knife selected, hits at `rotto` 0 and 1 only dim the spider and count.
				// The hit at 2 fades it out, sets `rotto` to 3 and unregisters it, so no branch
				// runs again, and it unlocks the first door.
				if (rotto<2){
					ragna.setAlpha(0.5f);
					rotto++;
					SuoniSingleton.getInstance().playSchiaccia();
					return true;
				}
				else if(rotto==2){
					ragna.setAlpha(0.5f);
					SuoniSingleton.getInstance().playSchiaccia();

					ragna.registerEntityModifier(new FadeOutModifier(1));
					rotto++;
					scene.unregisterTouchArea(ragna);
					scene.registerTouchArea(door1);
				}
			}

			break;
		}

		return false;
	}

	/**
	 * Picks a colour from the bottle index: 2 is yellow, 3 is green, and 0, 1, 4 or any other
	 * value is white. It then delegates the particle burst to the shared particles singleton at
	 * the given point and parent.
	 */
	private void createExplosion(float x, float y, int i, IEntity entity) {

		Color colore= new Color(Color.WHITE);
		switch(i){
		case 0:
			colore= new Color(Color.WHITE);
			break;
		case 1:
			colore= new Color(Color.WHITE);
			break;

		case 2: 
			colore= new Color(Color.YELLOW);
			break;
		case 3:
			colore= new Color(Color.GREEN);
			break;
		case 4:
			colore= new Color(Color.WHITE);
			break;
		}	

		ParticlesSingleton.getInstance().createExplosionPoint(x,y,colore,entity);
	}



	/**
	 * Asks the scene manager to load by this scene's number and records the level progression,
	 * then disposes this scene last.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
