/*
 * Builds and drives one puzzle room: load() creates the scene, sprites and touch areas, and the
 * touch handlers move the player through a fixed chain of steps tracked in shared boolean fields.
 * Tapping the knife puts it in bag slot 0, and the ivy is cut only when the bag reports 2 for that
 * slot, which makes the four shields touchable. Tapping shields rotates them until their states
 * match sequenzaCorretta; this slides the two gates away and makes the sword touchable. Holding
 * the sword for durataTimer milliseconds fills the light and unlocks the first pair of doors,
 * which slide open to reveal door2, and touching door2 calls nextLevel(). The countdown runs on
 * the UI thread, while the entity changes it triggers are posted to the update thread.
 */
package com.vallalor.gates.scene;

import android.os.CountDownTimer;

import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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

public class Scene20 implements IOnAreaTouchListener, SaccaListener {

	/**
	 * Passed to the bag, to SceneManager.loadScene and to Utility.setNextLevel, so it ties this
	 * class to its scene number.
	 */
	private static int NUM_SCENA = 20; //IMPOSTA NUMERO SCENA
	Scene scene;
	boolean finito;
	private Font mFont;
	private static int numeroTotaleBottoni=4;
	private static int numeroTotaleStati=4;
	
	//************** BACKGROUND  **************
	private ITextureRegion 	 mBackgroundTextureRegion;

	private BitmapTextureAtlas mDoor1dTextureAtlas;
	private ITextureRegion mDoor1dTextureRegion;
	
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1s, door1d;
	
	
	private BitmapTextureAtlas ederaTA;
	private ITextureRegion ederaTR;
	private Sprite edera;
	
	private BitmapTextureAtlas coltelloTA;
	private ITextureRegion coltelloTR;
	private Sprite coltello;
	
	private BitmapTextureAtlas doorrTA;
	private ITextureRegion doorrTR;
	private Sprite doorr;
	
	private BitmapTextureAtlas doorsTA;
	private ITextureRegion doorsTR;
	private Sprite doors;
	
	private BitmapTextureAtlas spadaTA;
	private ITextureRegion spadaTR;
	private Sprite spada;
	
	
	/**
	 * Time in milliseconds the sword must be held; also the denominator for the light's fade-in.
	 */
	int durataTimer=3000;
	
	/**
	 * Replaced on each accepted sword press and cancelled on release; null until the first press.
	 */
	public CountDownTimer tempo=null;
	
	private BitmapTextureAtlas scudoTA;
	ITextureRegion[] scudoTR= new ITextureRegion[numeroTotaleBottoni];
	/**
	 * X and Y pair up by index, placing the four shields at (0,450), (0,30), (410,30) and
	 * (410,450).
	 */
	int[] X={0,0,410,410};
	int[] Y={450,30,30,450};
	Sprite[] scudo= new Sprite[numeroTotaleBottoni];
	/**
	 * Current state of each shield, from 0 to numeroTotaleStati-1; nextState advances it and
	 * checkFinish compares it.
	 */
	int[] stato=new int[numeroTotaleBottoni];
	/**
	 * Rotation angles in degrees, indexed by a shield's state before it advances.
	 */
	int[] sequenzaColori={30,60,90,180};
	
	/**
	 * Each tap advances a state by one and wraps from 3 to 0, so solving means tapping shield 0
	 * once, shield 2 three times, shield 3 twice and shield 1 a multiple of four times.
	 */
	int[]sequenzaCorretta={1,0,3,2}; //stati degli scudi che risolvono il gioco
	
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	private Sprite door2;
	
	private BitmapTextureAtlas luceTA;
	private ITextureRegion luceTR;
	private Sprite luce;
	
	/**
	 * toccato stays true while the sword is held; sequenza becomes true once the shields are
	 * solved and the gates start to move.
	 */
	boolean toccato, sequenza;
	boolean tagliata=false; // l'edera è stata tagliata?
	
	
	/**
	 * Resets every progress flag, so calling load() again starts the puzzle from scratch.
	 */
	private void init(){
		// variabili VARIABILI a 0 o false
		tempo=null;
		toccato=false;
		sequenza=false;
		finito=false;
		tagliata=false; // l'edera è stata tagliata?
	}
	@Override
	public void load() {
		//init
		init();
		
		//CREO LA SCENA, BACKGROUND E CARICO LE GRAFICHE SU MEMORIA
		scene = new Scene();
		
		//inserisco la sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
			
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene20/");
		
		// The background is loaded as a standalone BitmapTexture rather than an atlas; an
		// IOException is only printed, and the scene then has no background.
		try {
			// 1 - Create new texture
			ITexture tex = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
					@Override
					public InputStream open() throws IOException {
						return SceneManager.core.getAssets().open(
								"gfx/scene20/bg.png");
					}
			});

			// 2 - Load texture in memory
			tex.load();
			// The background texture is handed to SceneManager.unloadTexturesWith together with
			// the scene, as the atlases are further down.
			SceneManager.unloadTexturesWith(scene, tex);

			// 3 - Extract texture region from the texture that you loaded
			// earlier to this region
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(tex);

			// 4 - Create a new sprite and set its texture region to the one you
			// just extracted
			Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());

			// 5 - Attach the sprite to the scene
			scene.attachChild(bg);
			// Index 6 draws the background above the doors, gates, door2 and sword (indices 1 to
			// 5) and below the shields, ivy, knife and light; the order applies only after
			// scene.sortChildren().
			bg.setZIndex(6);
		} catch (IOException e) {

			e.printStackTrace();
		}
		
			
		ederaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		ederaTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(ederaTA, SceneManager.core,"edera.png", 0, 0);
		ederaTA.load();
		edera =new Sprite(150,0, ederaTR, SceneManager.core.getVertexBufferObjectManager());
		edera.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(edera);
		// The ivy is touchable from the start, but onAreaTouched acts on it only while the bag
		// reports 2 for slot 0.
		scene.registerTouchArea(edera);
		edera.setZIndex(8);
		
		//porta 1 di sinistra che si apre
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,TextureOptions.BILINEAR); 
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "bg1.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1s = new Sprite(60, 50, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setZIndex(2);
		
		
		//porta 1 di destra che si apre
		mDoor1dTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,TextureOptions.BILINEAR); 
		mDoor1dTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1dTextureAtlas, SceneManager.core, "bg1d.png", 0, 0);
		mDoor1dTextureAtlas.load();
		door1d = new Sprite(240, 50, mDoor1dTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(2);
		
		coltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		coltelloTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(coltelloTA, SceneManager.core,"coltello.png", 0, 0);
		coltelloTA.load();
		coltello =new Sprite(100,480, coltelloTR, SceneManager.core.getVertexBufferObjectManager());
		coltello.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(coltello);
		scene.registerTouchArea(coltello);
		coltello.setZIndex(9);
		
				
		/* Create the sprite and add it to the scene. */
		doorrTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		doorrTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(doorrTA, SceneManager.core,"gateD.png", 0, 0);
		doorrTA.load();
		
		doorsTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		doorsTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(doorsTA, SceneManager.core,"gateS.png", 0, 0);
		doorsTA.load();
		
		// The gate halves start in front of the first doors; checkFinish slides them out of view.
		doorr =new Sprite(250,60, doorrTR,SceneManager.core.getVertexBufferObjectManager()); 
		doorr.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorr);
		//METTO IN FONDO
		doorr.setZIndex(5);
		
		doors =new Sprite(50,60,doorsTR, SceneManager.core.getVertexBufferObjectManager()); 
		doors.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doors);
		//METTO IN FONDO
		doors.setZIndex(5);
		
		spadaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 516, TextureOptions.BILINEAR);
		spadaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spadaTA, SceneManager.core, "spada.png", 0, 0);	
			
	
		// The sword is attached but not registered as a touch area here; the right gate's finish
		// listener in checkFinish registers it, so this handler can fire only after the shields
		// are solved.
		spada= new Sprite(200, 80, spadaTR, SceneManager.core.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) { 
					case TouchEvent.ACTION_DOWN:
						// Android's CountDownTimer delivers its callbacks through a Handler, so it
						// is created on the UI thread. The guard keeps a second press from
						// starting a second timer and ignores presses once the hold has completed.
						SceneManager.core.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(sequenza && !toccato && !finito){
									
									tempo=new CountDownTimer(durataTimer,30){

										@Override
										public void onFinish() {
											// Acts only if the finger is still down at the end; a
											// release clears toccato and cancels the timer, so a
											// short press never reaches this branch.
											if(toccato){
												// Entity changes are posted back to the update
												// thread, where the engine updates the scene.
												SceneManager.core.runOnUpdateThread(new Runnable() {
													@Override
													public void run() {
														//colo la luce su full
														luce.setAlpha(1f);
														stelle();
														finito=true;
														// The sword spins a full turn in 0.5 s, turns back
														// to 180 degrees in another 0.5 s, then fades out
														// over 2 s.
														registerEntityModifier(new SequenceEntityModifier(
																new RotationModifier(0.5f, 0f, 360f),
																new RotationModifier(0.5f, 360f,180f),
																new AlphaModifier(2f, 1f, 0)));
														// Raised to 7 so the spinning sword draws above the
														// background at 6.
														setZIndex(7);
														scene.unregisterTouchArea(spada);
														// The first doors become touchable only now, and
														// onAreaTouched also requires finito before opening
														// them.
														scene.registerTouchArea(door1s);
														scene.registerTouchArea(door1d);
														scene.sortChildren();
													}
												});
											}
										
										}

										@Override
										public void onTick(long millisUntilFinished) {
											// A tick that reports the full duration is skipped; on
											// later ticks the light's alpha rises linearly, so
											// 1500 ms left of 3000 gives (3000-1500)/3000 = 0.5.
											if(millisUntilFinished!=durataTimer){
												setScale(1.2f); //ingrandisci la spada
												luce.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
											}
										}
										
									};tempo.start();
									
									toccato=true;
								}
								
						
							}
						});
					break;
						
					case TouchEvent.ACTION_UP:

						System.out.println("ACTION_UP");
						// Posted like the press, so it runs after the press's runnable and cancels
						// the timer that one started.
						SceneManager.core.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clearing toccato here is what makes onFinish do nothing after an
								// early release.
								toccato = false;
								setScale(1);
								luce.setAlpha(0f);
								if(tempo!=null)
									tempo.cancel();
							}
						});
					break;
				}
				
				return true;
			}
			
		
		};spadaTA.load();
		spada.setZIndex(4);
		scene.attachChild(spada);
		
				
		// One 64x64 atlas holds the single shield image, and each shield gets its own region taken
		// from the same spot.
		scudoTA= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64,TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA); 
		scudoTA.load();
		for(int i=0;i<scudo.length;i++){
			
			scudoTR[i]=BitmapTextureAtlasTextureRegionFactory.createFromAsset(scudoTA, SceneManager.core,"scudo.png", 0, 0);
			scudo[i]=new Sprite(X[i],Y[i], scudoTR[i], SceneManager.core.getVertexBufferObjectManager());
			
			scudo[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Every shield starts in state 0 with no rotation and becomes touchable only once the
			// ivy is cut.
			stato[i]=0;
			scudo[i].setZIndex(7);
			scene.attachChild(scudo[i]);
		}
		
		// Called before the base path changes, so luce.png is read from gfx/scene20/; it must also
		// run before unloadTexturesWith below, which receives luceTA.
		accendLuce();
		
		// Assets loaded after this point come from gfx/ instead of the scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
				
		/* porta che porta alla scena seguente. */
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		door2TR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core,"portanera2.png", 0, 0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, ederaTA, mDoor1TextureAtlas, mDoor1dTextureAtlas, coltelloTA, doorrTA,
				doorsTA, spadaTA, scudoTA, luceTA, door2TA);
		/* Create the sprite and add it to the scene. */
		door2 = new Sprite(160, 70, door2TR, SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed=false;
			public boolean onAreaTouched( TouchEvent pSceneTouchEvent,
				 			                float pTouchAreaLocalX,
							                float pTouchAreaLocalY) {
			    switch(pSceneTouchEvent.getAction()) {
			        // This handler moves to the next level as soon as the finger goes down;
			        // mGrabbed only decides whether the later move and release events are claimed.
			        case TouchEvent.ACTION_DOWN:
			        	mGrabbed = true;
			        	SuoniSingleton.getInstance().playPassi();
			        	nextLevel();
						return true;
			        case TouchEvent.ACTION_MOVE:
			        	if(mGrabbed){
			        		return true;
			        	}
			        break;
			        case TouchEvent.ACTION_UP:
				       if(mGrabbed){
				    	   mGrabbed = false;
				    	   return true;
				       }
			        break;
			    }
			    return false;           
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//METTO IN FONDO
		door2.setZIndex(1);
		scene.attachChild(door2);
				
		
		scene.setOnAreaTouchListener(this);
		// With binding on, the area that got the press also gets the move and release events, so
		// an ACTION_UP counts for the item the finger went down on.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
		
	}

	@Override
	public Scene run() {
		return scene;
	}

	/**
	 * Unregisters the sword and disposes the scene; the isDisposed check skips the dispose on a
	 * second call.
	 */
	@Override
	public void unload() {
		scene.unregisterTouchArea(spada);
		if (!scene.isDisposed()){
			scene.dispose();
		}
	}

	private void stelle(){
		// Star particles start at (220, 300), and the returned system is kept so the timer below
		// can remove it.
		SpriteParticleSystem sps = ParticlesSingleton.getInstance().stelle(220, 300, scene,3);
	
		// The handler unregisters itself when it fires, so the particles are detached once, after
		// 3 s.
		scene.registerUpdateHandler(new TimerHandler(3f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
					sps.detachSelf();
					scene.sortChildren();
					
					scene.unregisterUpdateHandler(pTimerHandler);
				}
		}));
		
	}
	
	/**
	 * The light sprite starts at (0,0) on the top index, 10, fully transparent; the sword timer
	 * fades it in and a release resets it to 0.
	 */
	private void accendLuce() {
		
		/*effetto speciale */
		luceTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),  512, 1024, TextureOptions.BILINEAR);
		luceTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(luceTA, SceneManager.core,"luce.png", 0, 0);
		luceTA.load();
		luce =new Sprite(0,0, luceTR, SceneManager.core.getVertexBufferObjectManager());
		luce.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(luce);
		luce.setZIndex(10);
		luce.setAlpha(0f);
	}
	
	/**
	 * Loads the next scene through SceneManager with this scene's number, records progress, and
	 * tears this scene down only after loadScene has been called.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float pTouchAreaLocalX,float pTouchAreaLocalY) {
		// This local toccato is separate from the field of the same name and only sets the return
		// value; only ACTION_UP is handled, so other actions return false.
		boolean toccato=false;
		switch(pSceneTouchEvent.getAction()) {
		
		case TouchEvent.ACTION_UP:
			// The first doors open only after the sword hold has finished; their areas are then
			// removed so a second tap does nothing, and door2 becomes touchable.
			if((pTouchArea==door1s|| pTouchArea==door1d) && finito){
				
				// door1s slides left by its own width over 2 s, from x 60 to 60 minus that width;
				// door1d slides right by its width from 240, then fades out in 0.2 s.
				door1s.registerEntityModifier(new MoveXModifier(2f,60, 60f-mDoor1TextureRegion.getWidth()));
				door1d.registerEntityModifier(new SequenceEntityModifier(
						new MoveXModifier(2f,240, 240f+mDoor1dTextureRegion.getWidth()),
						new FadeOutModifier(0.2f)));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1s);
				scene.unregisterTouchArea(door1d);
				SuoniSingleton.getInstance().playAperturaPorta();
				
				return true;
			}
			if(pTouchArea==door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
			
			
			//stacco l'edera
			if(pTouchArea==edera && !tagliata &&SaccaSingleton.getInstance().getSelezionato(0)==2){
				//distruggi edera
				SuoniSingleton.getInstance().playTaglio();
				tagliata = true;
				edera.setVisible(false);
				scene.unregisterTouchArea(edera);
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				for(int i=0;i<scudo.length;i++){
					scene.registerTouchArea(scudo[i]);
				}
				toccato = true;
				return true;
			}
			
			//prende coltello
			if(pTouchArea==coltello && SaccaSingleton.getInstance().getSelezionato(0)==0){
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0, coltello);
				toccato = true;
				return true;
			}else if(pTouchArea==coltello && SaccaSingleton.getInstance().getSelezionato(0)==1){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				toccato = true;
				return true;
			}else if(pTouchArea==coltello && SaccaSingleton.getInstance().getSelezionato(0)==2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				toccato = true;
				return true;
			}
			// Shield taps are ignored once sequenza is set, so a solved puzzle can't be scrambled.
			if(!sequenza){
				toccato=changeState(pTouchArea);
			}
		break;
		}
		return toccato;
	}

	/**
	 * Returns true only when the area is one of the shields; each hit plays a click, advances that
	 * shield and rechecks the solution.
	 */
	private boolean changeState(ITouchArea pTouchArea) {
		for(int i=0;i<scudo.length;i++){
				if(pTouchArea==scudo[i]){
					SuoniSingleton.getInstance().playClickMetallico();
					nextState(i);
					checkFinish();
					return true;
				}
		}
		return false;
	}

	/**
	 * The rotation comes from the state before it advances: a shield in state 0 turns to 30
	 * degrees and moves to state 1, and one in state 3 turns to 180 degrees and wraps to 0.
	 */
	private void nextState(int bottone){
		scudo[bottone].setRotation(sequenzaColori[stato[bottone]]);
		if(stato[bottone]<numeroTotaleStati-1){
			stato[bottone]+=1;
		}else{
			stato[bottone]=0;
		}
	}
	
	/**
	 * Compares stato with sequenzaCorretta index by index and stops at the first mismatch.
	 */
	private boolean checkFinish() {
		boolean risolto=true;
		for(int i=0;i<stato.length;i++){
			if(stato[i]!=sequenzaCorretta[i]){
			 risolto=false;
			 break;
			}
		}
		if(risolto){
			SuoniSingleton.getInstance().playCampanelle();
			// The smoke, the flag and the gate animations are posted to the update thread.
			SceneManager.core.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					smoke();
					sequenza = true;
					// The left gate slides left by its own width over 4 s, starting from x 50.
					doors.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
								DelayModifier delay =new DelayModifier(7.0f);
								
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
							
							}
						},new MoveXModifier(4f, 50, 50f-doorsTR.getWidth())));
						// The right gate slides right by its width over 4 s and then fades for 0.2
						// s. The listener's finish fires after the whole sequence, about 4.2 s,
						// and only then is the sword registered.
						doorr.registerEntityModifier(
								new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										DelayModifier delay =new DelayModifier(7.0f);
										
									}
									
									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										scene.registerTouchArea(spada);
										sequenza = true;
									}
								},new SequenceEntityModifier(
										new MoveXModifier(4f, 250, 250f+doorrTR.getWidth()),new FadeOutModifier(0.2f))));
						}
					});
					
					// Both gate areas are removed right away on the calling thread, without
					// waiting for the slide.
					scene.unregisterTouchArea(doorr);
					scene.unregisterTouchArea(doors);
					
		}
		return risolto;	
	}

	/**
	 * Delegates to ParticlesSingleton's nexus effect on this scene.
	 */
	private void smoke() {
		
		ParticlesSingleton.getInstance().nexus(scene,10);
		
	}
	
	
}
