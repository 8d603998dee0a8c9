/*
 * Runs a rotating-wheel puzzle scene. load builds the sprites and arms an accelerometer shake
 * listener, and a shake hides the leaves and makes the three wheels touchable. Each release on a
 * wheel turns it one 30-degree step and rechecks the solution. Once every wheel sits at its target
 * step, the wheels animate away and the end of the first wheel's animation makes door1 touchable.
 * Releasing on door1 slides it aside and enables door2, and releasing on door2 advances the level
 * and unregisters the sensor listener. The finito flag, set only in checkFinito, turns wheel taps
 * off and door taps on.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.ShakeEventListener;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

/**
 * Serves both as the SaccaListener handed to SaccaSingleton in load and as the scene-wide area
 * touch listener set at the end of load.
 */
public class Scene35 implements SaccaListener, IOnAreaTouchListener {

    /**
     * Scene number passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
     */
    private static int NUM_SCENA = 35;
    Scene scene;

    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;

    private Sprite door1;

    private Sprite door2;
    private BitmapTextureAtlas door2TA;
    private ITextureRegion door2TR;

    private Sprite leaves;
    private BitmapTextureAtlas leavesTA;
    private ITextureRegion leavesTR;

    Sprite[] ruote = new Sprite[3];
    private BitmapTextureAtlas[] ruoteTA = new BitmapTextureAtlas[3];
    private ITextureRegion[] ruoteTR = new ITextureRegion[3];

    /**
     * Wheel i is drawn at (ruoteX[i], ruoteY[i]), and rotazione[i] counts its taps modulo 12, so
     * its angle is rotazione[i] * 30 degrees.
     */
    int[] ruoteX = {0, 0, 330};
    int[] ruoteY = {20, 373, 300};
    /**
     * Target tap counts: wheel 0 must end at 8 steps (240 degrees), wheel 1 at 9 (270 degrees) and
     * wheel 2 at 3 (90 degrees).
     */
    int[] rotazioneCorretta = {8, 9, 3};
    int[] rotazione = new int[3];

    /**
     * False until every wheel matches its target; wheel taps need it false, and the door taps need
     * it true.
     */
    boolean finito = false;

    /**
     * Only finito is reset here; the rotation counters are zeroed in the wheel loop of load.
     */
    private void init() {
        finito = false;
    }

    @Override
    public void load() {
        init();
        scene = new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // The base path affects only the createFromAsset calls below; the background opens its
        // file by full path through its own stream opener.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene35/");
        try {
            ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene35/bg.png");
                }
            });
            mBackgroundTexture.load();
            // The background texture is handed to SceneManager.unloadTexturesWith together with
            // this scene, as the atlases are further down.
            SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            backgroundSprite.setZIndex(1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
        this.mDoor1TextureAtlas.load();

        door1 = new Sprite(75, 107, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1);
        // Draw order from back to front is background 1, door2 2, door1 3, wheels 4, leaves 5;
        // sortChildren further down applies it.
        door1.setZIndex(3);

        this.leavesTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
        this.leavesTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.leavesTA, SceneManager.core, "leaves.png", 0, 0);
        this.leavesTA.load();

        leaves = new Sprite(0, 490, leavesTR, SceneManager.core.getVertexBufferObjectManager());
        leaves.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(leaves);
        leaves.setZIndex(5);

        // Each wheel gets its own 160x160 atlas loaded from the same ruota.png; wheels are not
        // touch areas yet and only become so after a shake.
        for (int i = 0; i < ruote.length; i++) {
            this.ruoteTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 160, 160, TextureOptions.BILINEAR);
            this.ruoteTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.ruoteTA[i], SceneManager.core, "ruota.png", 0, 0);
            this.ruoteTA[i].load();

            ruote[i] = new Sprite(ruoteX[i], ruoteY[i], ruoteTR[i], SceneManager.core.getVertexBufferObjectManager());

            scene.attachChild(ruote[i]);
            ruote[i].setZIndex(4);
            // Starting every wheel at step 0 means a reloaded scene does not keep progress.
            rotazione[i] = 0;
        }

        // Switching the base path here makes freccia.png load from gfx/ instead of gfx/scene35/.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        this.door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door2TA, SceneManager.core, "freccia.png", 0, 0);
        this.door2TA.load();
        SceneManager.unloadTexturesWith(scene, ruoteTA);
        SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, leavesTA, door2TA);
        door2 = new Sprite(210, 180, door2TR, SceneManager.core.getVertexBufferObjectManager());
        door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        door2.setZIndex(2);

        scene.attachChild(door2);

        // Z indices were set after attaching, so the children must be re-sorted before their draw
        // order follows them.
        scene.sortChildren();

        scene.setOnAreaTouchListener(this);

        this.mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        // Shaking the device is the first step of the puzzle; until it fires, no wheel reacts to
        // touch.
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

            @Override
            public void onShake() {
                SuoniSingleton.getInstance().playTenda();
                // Unregistering inside the callback makes the shake handling run only once.
                mSensorManager.unregisterListener(mSensorListener);
                // Sensor callbacks do not run on the engine's update thread, so the sprite and
                // touch-area changes are posted there.
                SceneManager.core.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        leaves.registerEntityModifier(new AlphaModifier(2.0f, 1, 0));
                        leaves.setVisible(false);

                        // Wheels become touchable only at this point.
                        for (int i = 0; i < ruote.length; i++)
                            scene.registerTouchArea(ruote[i]);
                    }
                });
            }
        });
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        // mSensorManager is assigned only in load, so the guard lets unload run even when load
        // never did.
        if (mSensorManager != null) mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea pTouchArea, float touchAreaLocalX, float touchAreaLocalY) {
        for (int i = 0; i < ruote.length; i++) {
            // Only a finger release on a wheel counts, and only while unsolved; other actions on a
            // wheel fall through to the door checks and end in false.
            if (pTouchArea == ruote[i] && !finito && touchEvent.getAction() == MotionEvent.ACTION_UP) {
                SuoniSingleton.getInstance().playRuota2();
                // Example: at step 11 the wheel starts from 330 degrees and the counter wraps to
                // 0, so fine becomes 360 rather than 0 and the wheel keeps turning forward instead
                // of spinning back through 330 degrees.
                final float inizio = rotazione[i] * 30;

                rotazione[i] = (rotazione[i] + 1) % 12;

                final float fine = rotazione[i] * 30 == 0 ? 360 : rotazione[i] * 30;

                ruote[i].registerEntityModifier(new RotationModifier(0.5f, inizio, fine));

                // The solution is rechecked after every turn, and true consumes the event.
                checkFinito();
                return true;
            }
        }

        // door2 is registered as a touch area only after door1 is opened; this branch does not
        // return, so execution continues to the door1 check and then returns false.
        if (pTouchArea == door2 && finito && touchEvent.isActionUp()) {
            SuoniSingleton.getInstance().playPassi();
            nextLevel();
        }

        if (pTouchArea == door1 && finito && touchEvent.isActionUp()) {
            // The slide starts at the region's centred x minus 5; for example, a 320-pixel-wide
            // region gives (480 - 320) / 2 - 5 = 75, the x door1 was created at, and it moves one
            // full width further left.
            float inizio = ((480 - mDoor1TextureRegion.getWidth()) / 2f) - 5f;
            door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2f), new MoveXModifier(2f, inizio, inizio - mDoor1TextureRegion.getWidth())));
            SuoniSingleton.getInstance().playAperturaPorta();
            // Swapping the touch areas makes door2 the next target and stops door1 from firing its
            // animation again.
            scene.registerTouchArea(door2);
            door2.setVisible(true);
            scene.unregisterTouchArea(door1);
            return true;
        }

        return false;
    }

    /**
     * SceneManager.loadScene receives this scene's number, and unload then stops the shake
     * listener.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);

        unload();
    }

    /**
     * Compares every wheel's step with its target; any mismatch leaves the scene unsolved and does
     * nothing else.
     */
    private void checkFinito() {
        boolean ok = true;

        for (int i = 0; i < rotazione.length; i++)
            if (rotazione[i] != rotazioneCorretta[i]) ok = false;

        if (ok) {
            SuoniSingleton.getInstance().playCampanelle();
            finito = true;

            // Each wheel shrinks from scale 1 to 0.5 over 2 seconds, then fades out over another
            // 2, and is hidden when the sequence ends.
            for (int i = 0; i < ruote.length; i++) {
                final int indice = i;
                ruote[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                        ruote[indice].setVisible(false);
                        // Only wheel 0's listener registers door1, so the door is added once
                        // rather than three times.
                        if (indice == 0) scene.registerTouchArea(door1);
                    }
                }, new ScaleModifier(2f, 1f, 0.5f), new AlphaModifier(2f, 1, 0)));
            }
        }
    }
}
