/*
 * Builds scene 34, a 4x4 tile puzzle behind a door, and handles its input. load creates the
 * background, a drawn grid, sixteen draggable tiles in four types and two hidden doors; each
 * tile's own touch handler drags it, and on release checkOK snaps it into a free cell and records
 * it in stato. checkFinito then tests stato against two diagonal patterns. When one matches, the
 * tiles animate away and door1 fades in, after which a tap on door1 reveals door2 and a tap on
 * door2 moves on to the next level.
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
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.modifier.IModifier;

public class Scene34 implements SaccaListener, IOnAreaTouchListener {
	/**
	 * Scene number passed to the bag setup, to the scene loader and to the level-progress call.
	 */
	private static int NUM_SCENA = 34;

	Scene scene;
	
	private ITextureRegion mBackgroundTextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas; 
    private ITextureRegion mDoor1TextureRegion;
    private Sprite door2;
    private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	
	/**
	 * Set only when a tile's finishing animation ends; both door taps in onAreaTouched are ignored
	 * until then.
	 */
	boolean finito=false;
	
	//griglia dentro cui si piazzano le tessere
	int xGriglia=40;
	int yGriglia=85;
	int larghezzaGriglia=400;
	int altezzaGriglia=400;
	int numeroColonne=4;
	int numeroRighe=4;
	//possibili posizioni delle tessere nella griglia
	float[] posx={0,0,0,0,50,150,250,350,50,150,250,350,50,150,250,350};
	float[] posy={95,190,280,370,0,0,0,0,370,370,370,370,490,490,490,490};
	
	int[] xElementi={55,55,55,55};
	int[] yElementi={500,570,640,0};
	int[] stepElementi={90,90,90,90};
	
	//linee salendo per colonne
	int[] soluzione1={0,5,10,15};
	int[] soluzione2={4,9,14,3};
	int[] soluzione3={8,13,2,7};
	int[] soluzione4={1,6,11,12};

	//bisettrici
	int[] soluzioneB1={3,6,9,12};
	int[] soluzioneB2={2,5,8,15};
	int[] soluzioneB3={1,4,11,14};
	int[] soluzioneB4={7,10,13,0};

	Sprite keys[]=new Sprite[16];
	BitmapTextureAtlas keyTA[]=new BitmapTextureAtlas[4];
	ITextureRegion[] keyTR=new ITextureRegion[4];
	
	int stepX=0;
	int stepY=0;
	
	/**
	 * Cell index is row*4+column, so index 0 is the top-left cell and 15 the bottom-right.
	 */
	int stato[]=new int[16]; //stato contiene l'indice della tessera piazzata in ogni casella (da 0 a 15). -1 significa vuoto
	
	/**
	 * Must run before any tile is dropped, because checkOK treats -1 as a free cell and the
	 * solution checks treat it as a gap.
	 */
	private void init(){
		finito=false;
		
		for(int i=0;i<stato.length;i++){
			stato[i]=-1;
		}
		
	}

	@Override
	public void load() {
	    init();
	    scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene,this, NUM_SCENA);

		// The base path has to be set before door1 and the tile textures are created, since their
		// asset names are relative to it; it is switched to "gfx/" later for door2.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene34/");
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene34/bg.png");
				}
			});
			backgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, backgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite	backgroundSprite = new Sprite(0.0f, 0.0f, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,SceneManager.core, "door1.png",0, 0);
		mDoor1TextureAtlas.load();
		
		door1=new Sprite(130,175,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager()); 
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setAlpha(0.0f);
		door1.setZIndex(5);

		// 400/4 gives 100-pixel rows; checkOK divides by stepX and stepY, so they must be set here
		// before any drop is handled.
		stepY=altezzaGriglia/numeroRighe;
		// Five lines for four rows, because the bottom border needs its own line.
		for(int i=0;i<numeroRighe+1;i++){
			Rectangle line=new Rectangle(xGriglia,yGriglia+stepY*i,larghezzaGriglia,1,SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(line);
		}

		stepX=larghezzaGriglia/numeroColonne;
		for(int i=0;i<numeroColonne+1;i++){
			Rectangle line=new Rectangle(xGriglia+stepX*i,yGriglia,1,altezzaGriglia,SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(line);
		}
		
		for(int i=0;i<4;i++){
			keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			// Loads "1d.png" through "4d.png", one texture per tile type, shared by the four tiles
			// of that type.
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core, (i+1)+"d.png", 0, 0);
			keyTA[i].load();
		}
		
		for (int i = 0; i < keys.length; i++) {
			int tipo=i/4; //ottiene il tipo di tessera
			int numero=i%4; //ottiene il numero di tessera			
			// Start position comes from type and number: id 6 has type 1 and number 2, so it
			// starts at x=55+2*90=235, y=570.
			keys[i]=new Sprite(xElementi[tipo]+numero*stepElementi[tipo], yElementi[tipo], keyTR[tipo], SceneManager.core.getVertexBufferObjectManager()) {
			    // Per-tile flag, so MOVE and UP events only act on a tile that received the DOWN.
			    boolean mGrabbed = false;
			    
			    @Override 
			    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
			        switch(pSceneTouchEvent.getAction()) {
			                case TouchEvent.ACTION_DOWN:
			                	//trascinamento tessera
			                    mGrabbed = true;
			                    
			                    //tolgo la tessera dalla griglia
			        			int id= (Integer) getUserData();
			        			// Frees whatever cell holds this tile as soon as it is picked up,
			        			// so a tile never occupies two cells after being moved again.
			        			for(int i=0;i<stato.length;i++){
			        				if(stato[i]==id)stato[i]=-1;
			        			}
			        			
			                    return true;
			            
			                case TouchEvent.ACTION_MOVE:
			                    if(mGrabbed) {
			                    	//tessera agganciata al cursore
			                        this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
			                       return true;
			                    }
			                    break;
			                    
			             case TouchEvent.ACTION_UP:
			                    if(mGrabbed) {
			                    	//rilascio tessera
			                        mGrabbed = false;
			             			//controlla se la tessera è stata inserita nella griglia e se è sopra una casella vuota			       	
			                        checkOK((Integer)getUserData(),pSceneTouchEvent.getX(), pSceneTouchEvent.getY());	
			                        // Runs after every successful drop, including drops that sent
			                        // the tile back to its start.
			                        checkFinito();
			                       	return true;
			                    }
			                    break;
			        }
			        return false;
			    }
			};
			// The tile's id, 0 to 15, is stored as user data and read back by the touch handler to
			// find its cell and its start position.
			keys[i].setUserData(i);
			keys[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			keys[i].setZIndex(9);
			scene.attachChild(keys[i]);
			scene.registerTouchArea(keys[i]);
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		//creazione porta2
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA,SceneManager.core, "portanera2.png",0, 0);
		door2TA.load();
		SceneManager.unloadTexturesWith(scene, keyTA);
		// door2 uses the "gfx/" base path, so it must be created after the tiles.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, door2TA);
		
		door2=new Sprite(150,170,door2TR,SceneManager.core.getVertexBufferObjectManager()); 
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Z index 4 puts door2 beneath door1 (5), so it shows through as door1 slides away.
		door2.setZIndex(4);
		door2.setVisible(false);
		scene.attachChild(door2);
		
		// Needed so the z indices set above take effect in draw order.
		scene.sortChildren();
	    scene.setOnAreaTouchListener(this);

	}

	@Override
	public Scene run() {
		return scene;
	}

	/**
	 * The bounds tests are strict, so a drop exactly on the grid's outer edge counts as outside,
	 * and column and row stay within 0 to 3.
	 */
	private void checkOK(int id, float x, float y){
    	int tipo=id/4; //ottiene il tipo di tessera
    	int numero=id%4; //ottiene il numero di tessera	
        Sprite key=keys[id];
        //prende le coordinate X e y della tessera piazzata
        if(x>xGriglia&&x<xGriglia+larghezzaGriglia&&
           y>yGriglia&&y<yGriglia+altezzaGriglia					
        ){
        	//ha piazzato la tessera all'interno della porta
        	int colonna=(int) ((x-xGriglia)/stepX);
        	int riga=(int) ((y-yGriglia)/stepY);
        	
        	// Example: a drop at (175,310) gives column (175-40)/100=1 and row (310-85)/100=2, so
        	// cell 2*4+1=9.
        	int casella=riga*4+colonna;
        	//se la casella è vuota la tessera si aggancia e viene salvata nell'array
        	if(stato[casella]==-1){
        		SuoniSingleton.getInstance().playAggancio(false);
            	// Centres the tile in its cell: for cell 9 the target is x=40+100+50-width/2 and
            	// y=85+200+50-height/2.
            	key.setPosition(xGriglia+(larghezzaGriglia/numeroColonne)*colonna+stepX/2-key.getWidth()/2, yGriglia+(altezzaGriglia/numeroRighe)*riga+stepY/2-key.getHeight()/2);
        		stato[casella]=id;
        	}else{
        		//se la casella non è vuota la tessera ritorna al posto originale
        		SuoniSingleton.getInstance().playFreccia();
        		// An occupied cell sends the tile back to the same start slot it was created at.
        		float xFinale=xElementi[tipo]+numero*stepElementi[tipo];
            	float yFinale=yElementi[tipo];
            	key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xFinale, key.getY(), yFinale));
        	}
        }else{
        	//ha piazzato la tessera fuori dalla porta
        	float xFinale=xElementi[tipo]+numero*stepElementi[tipo];
        	float yFinale=yElementi[tipo];
        	key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xFinale, key.getY(), yFinale));
 		}
	}
	
	/**
	 * Maps an empty cell (-1) to -1, so a gap never matches a placed tile's type (0 to 3) in the
	 * line checks.
	 */
	private int getTipoTessera(int id){
		if(id<0)return -1; //casella vuota
		return id/4; //ottiene il tipo di tessera
	}
	
	/**
	 * The four index sets are wrapped down-right diagonals of the grid; for example {4,9,14,3}
	 * runs through row1 col0, row2 col1, row3 col2 and wraps to row0 col3. It returns true only if
	 * every set holds four tiles of a single type.
	 */
	private boolean checkSoluzione1(){
		boolean ok=true;
		
		// Only the first cell of each set is tested for emptiness; an empty cell later in the set
		// fails through the type comparison instead.
		if(stato[soluzione1[0]]==-1)return false;

		//soluzione geometrica
		//linea 1
		for(int i=1;i<soluzione1.length;i++){
			if(getTipoTessera(stato[soluzione1[0]])!=getTipoTessera(stato[soluzione1[i]])){
				ok=false;
				break;
			}
		}
		//linea 2
		if(ok){
			if(stato[soluzione2[0]]==-1)return false;
			for(int i=1;i<soluzione2.length;i++){
				if(getTipoTessera(stato[soluzione2[0]])!=getTipoTessera(stato[soluzione2[i]])){
					ok=false;
					break;
				}
			}
		}
		
		//linea 3
		if(ok){
			if(stato[soluzione3[0]]==-1)return false;
			for(int i=1;i<soluzione3.length;i++){
				if(getTipoTessera(stato[soluzione3[0]])!=getTipoTessera(stato[soluzione3[i]])){
					ok=false;
					break;
				}
			}
		}
		
		//linea 4
		if(ok){
			if(stato[soluzione4[0]]==-1)return false;
			for(int i=1;i<soluzione4.length;i++){
				if(getTipoTessera(stato[soluzione4[0]])!=getTipoTessera(stato[soluzione4[i]])){
					ok=false;
					break;
				}
			}	
		}

		return ok;
	}
	
	/**
	 * Same test as checkSoluzione1, over the wrapped down-left diagonals, for example {2,5,8,15}
	 * runs through row0 col2, row1 col1, row2 col0 and wraps to row3 col3.
	 */
	private boolean checkSoluzione2(){
		boolean ok=true;

		//soluzione geometrica
		//linea 1
		if(stato[soluzioneB1[0]]==-1)return false;

		for(int i=1;i<soluzioneB1.length;i++){
			if(getTipoTessera(stato[soluzioneB1[0]])!=getTipoTessera(stato[soluzioneB1[i]])){
				ok=false;
				break;
			}
		}
		//linea 2
		if(ok){
			if(stato[soluzioneB2[0]]==-1)return false;
			for(int i=1;i<soluzioneB2.length;i++){
				if(getTipoTessera(stato[soluzioneB2[0]])!=getTipoTessera(stato[soluzioneB2[i]])){
					ok=false;
					break;
				}
			}
		}
		
		//linea 3
		if(ok){
			if(stato[soluzioneB3[0]]==-1)return false;
			for(int i=1;i<soluzioneB3.length;i++){
				if(getTipoTessera(stato[soluzioneB3[0]])!=getTipoTessera(stato[soluzioneB3[i]])){
					ok=false;
					break;
				}
			}
		}
		
		//linea 4
		if(ok){
			if(stato[soluzioneB4[0]]==-1)return false;
			for(int i=1;i<soluzioneB4.length;i++){
				if(getTipoTessera(stato[soluzioneB4[0]])!=getTipoTessera(stato[soluzioneB4[i]])){
					ok=false;
					break;
				}
			}	
		}
	
		return ok;
	}

	private void checkFinito(){		
		// Either diagonal direction solves the puzzle.
		boolean risolto=checkSoluzione1()||checkSoluzione2();
    	if (risolto){
    		SuoniSingleton.getInstance().playCampanelle();
			for(int k=0;k<keys.length;k++){
				final int index=k;
				// The three modifiers run one after another, 1s + 2s + 2s, so each tile disappears
				// about five seconds after the solve.
				keys[k].registerEntityModifier(
							new SequenceEntityModifier(
									
									//l'azione seguente viene eseguita dopo i movimenti modifier
								    new IEntityModifier.IEntityModifierListener() {
								        @Override
								        public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
								        	
								        }
								        
								        @Override
								        public void onModifierFinished(final IModifier<IEntity> pEntityModifier, final IEntity pEntity) {
								        	//azione chiamata al completamento dell'animazione
								        	//rende invisibile la tessera
									    	keys[index].setVisible(false);
									    	//rende visibile la porta
									    	door1.registerEntityModifier(new AlphaModifier(2,0,1));
									    	finito=true;
									    	// Only the listener of tile 0 makes door1 touchable,
									    	// so it is registered a single time.
									    	if(index==0)scene.registerTouchArea(door1);
								        }
								    },
							
									new RotationModifier(1f,0,360),
				    				new ScaleModifier(2f,1,0.5f),
									new AlphaModifier(2f,1,0)
									));			
						// Tiles stop receiving touches at once, so they cannot be dragged during
						// the end animation and the puzzle cannot be solved a second time.
						scene.unregisterTouchArea(keys[k]);
					}						
			
	    }
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// door2 is only touchable after door1 has been opened, and its tap leads to the next
		// level.
		if(pTouchArea==door2&&finito&&pSceneTouchEvent.isActionUp()){
			SuoniSingleton.getInstance().playPassi();
		    nextLevel();
		}
		if(pTouchArea==door1&&finito&&pSceneTouchEvent.isActionUp()){
	    	float xFinestra=480;
	    	// Start x of the slide is (480 - door width)/2 - 5; the door then moves left by its
	    	// own width while fading out over 2 seconds.
	    	float x=(xFinestra-mDoor1TextureRegion.getWidth())/2-5;
			door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2),new MoveXModifier(2,x,x-mDoor1TextureRegion.getWidth())));
			SuoniSingleton.getInstance().playAperturaPorta();
		    // door2 gets its touch area and becomes visible while door1 loses its touch area, so
		    // the next tap can only reach door2.
		    scene.registerTouchArea(door2);	    	
	    	scene.unregisterTouchArea(door1);
		    door2.setVisible(true);
		    return true;
		}
		return false;
	}

	/**
	 * Loads scene NUM_SCENA, records it through Utility.setNextLevel and then calls unload, whose
	 * body here is empty.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();		
	}
	
	@Override
	public void unload() {
		
	}
}
