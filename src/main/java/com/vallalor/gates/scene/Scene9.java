/*
 * Builds and runs one puzzle screen on AndEngine: load() creates the textures, sprites, a fire
 * particle system and an accelerometer shake listener, run() hands out the resulting Scene, and
 * unload() tears it down. Progress is kept in three fields that init() resets: scongelata (set 2 s
 * after the first shake, once the fire is removed), colpita (hits on the large devil) and
 * liberaferro (set when the grate bar slides away). onAreaTouched reacts only to touch-down and
 * follows a fixed chain. Shaking enables the devil, two hits enable the cauldron, and lifting the
 * cauldron exposes the key. A slot-0 bag state of 2 moves the bar, which enables the first door
 * and so the second, whose touch leads to nextLevel().
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

/**
 * Registers itself both as the scene's area-touch listener and, through initSacca, with
 * SaccaSingleton.
 */
public class Scene9  implements IOnAreaTouchListener, SaccaListener {
    /**
     * Passed to initSacca, loadScene and setNextLevel; load() builds asset paths from
     * BASE_PATH_IMMAGINI.
     */
    private static int NUM_SCENA=9;
    private static String BASE_PATH_IMMAGINI="scene9/";

    private Scene scene;
    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    private ITextureRegion mDoor2TextureRegion;

    private Sprite door1;
    private Sprite door2;
    private BitmapTextureAtlas devilTA;
    private ITextureRegion devilTR;
    private BitmapTextureAtlas mParticleTextureAtlas;

    private ITextureRegion mParticleTextureRegion;

    private BitmapTextureAtlas devil1TA;
    private ITextureRegion devil1TR;
    /**
     * Top-left positions of the four small devils: X[i], Y[i] place devil1[i], so index 1 sits at
     * (100, 350).
     */
    float[] X={100,100,350,350};
    float[] Y={100,350,100,350};
    private Sprite key;
    private BitmapTextureAtlas mKeyTextureAtlas;
    private ITextureRegion mKeyTextureRegion;
    Sprite devil1[]=new Sprite[4];
    AnimatedSprite ferro;
    private BitmapTextureAtlas mCalderoneTextureAtlas;
    private TextureRegion mCalderoneTextureRegion;
    private Sprite calderone;
    TiledTextureRegion mFerroTextureRegion;
    private BitmapTextureAtlas mFerroTextureAtlas;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Becomes true only in the finefuoco timer callback; the cauldron, key pickup and devil hits
     * all check it.
     */
    boolean scongelata=false;
    /**
     * Counts devil hits; at 2 the devil is hidden and the cauldron becomes touchable.
     */
    int colpita=0;
    private Sprite devil;
    SpriteParticleSystem particleSystem;
    SurfaceGestureDetector surfaceGestureDetector;
    /**
     * Set by the bar touch; until then door1 touches fall through and do nothing.
     */
    boolean liberaferro=false;
    public Scene9() {

    }
    /**
     * Resets puzzle progress so a second load() on the same instance starts from the beginning.
     */
    private void init(){
        colpita=0;
        scongelata=false;
        liberaferro=false;
    }
    /**
     * Builds the whole scene; touch areas and the sensor listener are registered here, and
     * unload() unregisters the sensor listener, door1 and door2.
     */
    @Override
    public void load() {
        init();
        scene=new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // createFromAsset paths below resolve under gfx/, e.g. "scene9/devil1.png" becomes
        // gfx/scene9/devil1.png.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        try {
            ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/" + "scene9/grata.png");
                }
            });
            // The background is opened straight from the assets with its full path, so it does not
            // depend on the asset base path.
            backgroundTexture.load();
            SceneManager.unloadTexturesWith(scene, backgroundTexture);
            mBackgroundTextureRegion  = TextureRegionFactory.extractFromTexture(backgroundTexture);

            Sprite background=new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());

            scene.attachChild(background);
            background.setZIndex(4);
        } catch (IOException e) {
            e.printStackTrace();
        }

        /******  diavoletti animati  **********/
        devil1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
        devil1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(devil1TA, SceneManager.core, BASE_PATH_IMMAGINI+"devil1.png", 0, 0);
        devil1TA.load();

        for(int i=0;i<devil1.length;i++){
            // The small devils fade in while growing from 0.5 to 1, spin 360 to 0, then fade out
            // while shrinking back.
            LoopEntityModifier animdevilweb=new LoopEntityModifier(new SequenceEntityModifier(
                    new ParallelEntityModifier(new FadeInModifier(2f),new ScaleModifier(2f, 0.5f, 1f))
                    ,
                    new RotationModifier(2f, 360, 0)
                    ,
                    new ParallelEntityModifier(new FadeOutModifier(2f),
                            new ScaleModifier(2f, 1f, 0.5f))
            ));
            devil1[i]=new Sprite(X[i], Y[i], devil1TR,SceneManager.core.getVertexBufferObjectManager() );
            devil1[i].setZIndex(5);
            // Each small devil gets its own looping modifier. Each phase lasts 2 s, so a cycle
            // lasts 6 s.
            devil1[i].registerEntityModifier(animdevilweb);
            scene.attachChild(devil1[i]);

        }

        /*****  Porta1  */

        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"portagrata.png", 0, 0);

        mDoor1TextureAtlas.load();

        //chiave
        mKeyTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
        mKeyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mKeyTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"key.png", 0, 0);

        mKeyTextureAtlas.load();

        key = new Sprite(390, 540, mKeyTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        key.setZIndex(5);
        scene.attachChild(key);

        //ferro della grata
        mFerroTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        // The bar image is split into 2 columns by 1 row, giving tile 0 (shown first) and tile 1
        // (set when the bar is turned).
        mFerroTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mFerroTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"ferrograta.png", 0, 0, 2, 1);

        mFerroTextureAtlas.load();

        ferro = new AnimatedSprite(170, 110, mFerroTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        ferro.setZIndex(3);

        scene.attachChild(ferro);
        // The bar is touchable from the start; onAreaTouched decides whether the touch has any
        // effect.
        scene.registerTouchArea(ferro);

        mCalderoneTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
        mCalderoneTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCalderoneTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"calderone.png", 0, 0);

        mCalderoneTextureAtlas.load();

        calderone = new Sprite(370, 485, mCalderoneTextureRegion, SceneManager.core.getVertexBufferObjectManager());
        calderone.setZIndex(5);

        scene.attachChild(calderone);


        devilTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        devilTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(devilTA, SceneManager.core, BASE_PATH_IMMAGINI+"devil.png", 0, 0);
        devilTA.load();
        devil = new Sprite(130, 100, devilTR, SceneManager.core.getVertexBufferObjectManager());


        // The large devil runs the same cycle as the small ones but at 1 s per phase (3 s per
        // loop) and spins 0 to 360. It stays untouchable until a shake.
        LoopEntityModifier animdevil=new LoopEntityModifier(new SequenceEntityModifier(
                new ParallelEntityModifier(new FadeInModifier(1f),new ScaleModifier(1f, 0.5f, 1f))
                ,
                new RotationModifier(1f, 0, 360)
                ,
                new ParallelEntityModifier(new FadeOutModifier(1f),
                        new ScaleModifier(1f, 1f, 0.5f))
        ));

        devil.registerEntityModifier(animdevil);
        devil.setZIndex(7);
        scene.attachChild(devil);

        door1 = new Sprite(170, 100, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        // Standard non-premultiplied alpha blending, matching the BILINEAR atlas the door is
        // loaded into.
        door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        scene.attachChild(door1);

        scene.registerTouchArea(door1);
        door1.setZIndex(2);

        // Premultiplied-alpha options for the flame texture used by bigfire().
        mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas, SceneManager.core, "particle/flame1.png", 0, 0);

        mParticleTextureAtlas.load();


        scene.setOnAreaTouchListener(this);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);

        mDoor2TextureAtlas.load();
        // Hands every atlas built in load() to SceneManager together with the scene; the
        // background texture was passed the same way earlier.
        SceneManager.unloadTexturesWith(scene, devil1TA, mDoor1TextureAtlas, mKeyTextureAtlas, mFerroTextureAtlas,
                mCalderoneTextureAtlas, devilTA, mParticleTextureAtlas, mDoor2TextureAtlas);

        door2 = new Sprite(160, 110, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door2.setZIndex(1);
        scene.attachChild(door2);
        // The fire must exist before the shake listener can fire, because finefuoco() later
        // detaches particleSystem.
        bigfire();

        // Applies all the z-indices: door2 1, door1 2, bar 3, background 4, small devils, key and
        // cauldron 5, devil 7, fire 8.
        scene.sortChildren();
        //accellerometro
        mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);

        mSensorListener = new ShakeEventListener();

        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            // The handler plays a sound and then moves the scene-graph changes onto the update
            // thread instead of running them on the sensor callback.
            @Override
            public void onShake() {
                // scuotendo il dispositivo si spegne il fuoco e il diavolo diventa toccabile
                SuoniSingleton.getInstance().playTenda();
                // The devil becomes touchable at once, but its hits are ignored until scongelata
                // turns true 2 s later.
                SceneManager.core.runOnUpdateThread(new Runnable() {
                    public void run() {
                        finefuoco();
                        scene.registerTouchArea(devil);
                    }
                });
                // Unregisters after the first shake, so the fire can be put out only once per
                // load.
                mSensorManager.unregisterListener(mSensorListener);

            }
        });
        // SENSOR_DELAY_UI sets how often accelerometer readings reach ShakeEventListener.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

    }
    /**
     * Puts the fire out with a 2 s delay through a one-shot TimerHandler.
     */
    private void finefuoco(){
        scene.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
               // Removing the fire and setting scongelata happen in the same callback, so the
               // cauldron, key and devil unlock exactly when the flames vanish.
               particleSystem.detachSelf();
                // Unregistering the handler keeps the timer from firing again.
                scene.unregisterUpdateHandler(pTimerHandler);
                scongelata=true;

            }
        }));
    }

    private void bigfire(){

        // Emits flames over a 300 by 50 area positioned at (100, 390), below the cauldron.
        RectangleParticleEmitter mParticleEmitter=new RectangleParticleEmitter(100,390,300,50);
        // Spawns between 1 and 10 particles per second, with at most 15 alive at once.
        particleSystem=new SpriteParticleSystem(mParticleEmitter,1,10,15, mParticleTextureRegion, SceneManager.core.getVertexBufferObjectManager());

        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));
        // Over the first 0.5 s of each particle, red goes from 1 to 0.98, green from 1 to 0.5 and
        // blue from 0.8 to 0.2.
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, .5f, 1, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        // Alpha falls from 1 to 0 over 2 s, the same as the 2 s lifetime set below, so each flame
        // is fully faded when it expires.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));

        // Gives x velocity 0 to 1 and y velocity -50 to 1, so flames move mostly along y with
        // almost no sideways drift.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));

        // Scale is set to run from 0.8 to 1 over 5 s, but particles expire at 2 s, so they reach
        // 0.8 + 0.2 × 2/5 = 0.88.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.8f, 1));

        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2));
        particleSystem.setZIndex(8);
        scene.attachChild(particleSystem);
        scene.sortChildren();

    }



    /**
     * Returns the Scene built by load(); it is null if load() has not run.
     */
    @Override
    public Scene run() {
        return scene;
    }

    /**
     * Unregistering the sensor listener here also covers the case where the player never shook the
     * device. The dispose call is guarded so it never runs twice.
     */
    @Override
    public void unload() {
        scene.unregisterTouchArea(door1);
        scene.unregisterTouchArea(door2);
        mSensorManager.unregisterListener(mSensorListener);
        if(!scene.isDisposed()){
            scene.dispose();
        }

    }

    /**
     * Checks run in a fixed order and the first match returns true. Any other touch, or any action
     * besides touch-down, returns false.
     */
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea,
                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

        if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){

            /*******  Ruota ferro  *****/
            if(pTouchArea == ferro && SaccaSingleton.getInstance().getSelezionato(0)==2){
                // The bar turns only while getSelezionato(0) is 2. It then shows tile 1, slides
                // left, frees door1 and removes the item from slot 0.
                SuoniSingleton.getInstance().playRuota();
                ferro.setCurrentTileIndex(1);
                // Slides from x = 100 to 100 minus one tile width over 2 s.
                ferro.registerEntityModifier(new MoveXModifier(2f, 100, 100 - mFerroTextureRegion.getWidth()));
                liberaferro=true;
                SaccaSingleton.getInstance().removeOggetto(0);
                return true;
            }
            /*******  solleva calderone *****/
            if(pTouchArea == calderone && scongelata ){
                // The cauldron rises from y = 485 to 300 and returns over 4 s in total. This touch
                // is what makes the key touchable.
                SuoniSingleton.getInstance().playClickMetallico2();
                calderone.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(2f, 485, 300), new MoveYModifier(2f, 300, 485)));
                scene.registerTouchArea(key);
                return true;
            }
            /*****  prendi chiave  ****/
            if(pTouchArea == key && scongelata && SaccaSingleton.getInstance().getSelezionato(0)==0){
                // The key is put into bag slot 0 only while the fire is out and getSelezionato(0)
                // reports 0.
                SuoniSingleton.getInstance().playPrendi();
                SaccaSingleton.getInstance().inserisciOggetto(0, key);
                return true;

            }

            // A slot-0 value of 1 makes a key touch select the slot. A value of 2 is handled next.
            if(pTouchArea == key  && SaccaSingleton.getInstance().getSelezionato(0)==1){

                SaccaSingleton.getInstance().selezionaOggetto(0);

                return true;
            }
            if(pTouchArea == key  && SaccaSingleton.getInstance().getSelezionato(0)==2){

                // A slot-0 value of 2 makes a key touch deselect the slot and also stops the
                // cauldron from reacting.
                SaccaSingleton.getInstance().deselezionaOggetto(0);
                scene.unregisterTouchArea(calderone);
                scene.sortChildren();
                return true;
            }

            // Requires the fire to be out. Each hit tints the devil red and plays a sound, so the
            // first hit leaves colpita at 1.
            if(pTouchArea == devil && scongelata  && colpita<3){
                devil.setColor(Color.RED);
                colpita++;
                SuoniSingleton.getInstance().playViolini();
                scene.sortChildren();
                // The second hit turns the devil black, makes the cauldron touchable and removes
                // the devil's touch area, so no further hits register.
                if(colpita==2){
                    devil.setColor(Color.BLACK);
                    scene.registerTouchArea(calderone);
                    devil.registerEntityModifier(new FadeOutModifier(1f));
                    devil.setVisible(false);
                    scene.unregisterTouchArea(devil);
                    scene.sortChildren();
                }

                return true;
            }

            // Door1 opens only after the bar has moved. It slides from x = 150 to 150 minus its
            // width over 2 s and stops being touchable.
            if(pTouchArea == door1 && liberaferro){
                SuoniSingleton.getInstance().playAperturaPorta();
                // Door2 has no touch area until this point, so its handler below can only fire
                // after door1 opens.
                scene.registerTouchArea(door2);
                door1.registerEntityModifier(new MoveXModifier(2f, 150, 150-mDoor1TextureRegion.getWidth()));
                scene.unregisterTouchArea(door1);
                return true;


            }
            // Any touch-down on the registered door2 ends the screen.
            if(pTouchArea == door2){
                SuoniSingleton.getInstance().playPassi();
                nextLevel();
                return true;
        }
         }
        return false;
    }
    /**
     * Calls loadScene and setNextLevel with this screen's number, then tears down this scene.
     */
    private void nextLevel(){
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
        this.unload();
    }
}
