/*
 * Runs one puzzle room built with AndEngine. load creates the scene and every sprite, so it must
 * run before run hands the scene out. Touches reach onAreaTouched, which branches on the area hit
 * and on SaccaSingleton's selection value for slot 0. Taking the sun and then using it on the
 * second sun unlocks twelve sign sprites, and sign touches pass through changeState, nextState and
 * checkFinish. Switching on exactly the right six signs slides the first door aside and makes the
 * second door touchable, which leads to nextLevel. stato, modifierSegni and finito carry the
 * puzzle state between touches.
 */
package com.vallalor.gates.scene;

import static com.vallalor.gates.common.SceneManager.core;

import android.opengl.GLES20;

import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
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
import org.andengine.util.color.Color;

public class Scene15 implements IOnAreaTouchListener, SaccaListener {
    private ITextureRegion mBackgroundTextureRegion;
    private Scene scene;
    /**
     * Passed unchanged to initSacca, SceneManager.loadScene and Utility.setNextLevel.
     */
    private static int NUM_SCENA = 15;

    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mDoor2TA;
    private ITextureRegion mDoor2TR;
    private Sprite door1, door2;

    private BitmapTextureAtlas soleTA;
    private ITextureRegion soleTR;
    private Sprite sole;

    private BitmapTextureAtlas sole1TA;
    private ITextureRegion sole1TR;
    private Sprite sole1;
    /**
     * Position of sole1; the sun sprite is moved here when it is used on sole1.
     */
    int x, y;

    private BitmapTextureAtlas sole2TA;
    private ITextureRegion sole2TR;
    private Sprite sole2;

    /**
     * Index i ties together the asset name, sprite, region and atlas of one sign, and the numbers
     * in sequenzaCorretta refer to this order.
     */
    private String[] nomiSegni = new String[] {
            "aries", "taurus", "gemini", "cancer",
            "leo", "virgo", "libra", "scorpio",
            "sagittarius", "capricorn", "aquarius", "pisces"
    };
    private Sprite[] segni = new Sprite[nomiSegni.length];
    private ITextureRegion[] segniTR = new ITextureRegion[nomiSegni.length];
    private BitmapTextureAtlas[] segniTA = new BitmapTextureAtlas[nomiSegni.length];

    public Scene15() {
        // Sized by numeroTotaleBottoni (12), which must match nomiSegni.length because stato and
        // modifierSegni are indexed with the same i as segni.
        stato = new int[numeroTotaleBottoni];
        modifierSegni = new IEntityModifier[numeroTotaleBottoni];
        // Index 1 (yellow) marks a switched-on sign and index 2 (cyan) a switched-off one.
        sequenzaColori = new Color[]{Color.BLUE, Color.YELLOW, Color.CYAN};
        rotto = 0;
        x = 250;
        y = 265;
    }

    boolean finito;
    int durataTimer = 5000;
    boolean s6toccato = false;
    int spostamento = 0;

    private static int numeroTotaleBottoni = 12;
    private static int numeroTotaleStati = 2;

    /**
     * The six sign indexes that must be on; checkFinish tests each one, so their order here does
     * not matter.
     */
    int[] sequenzaCorretta = new int[]{
            11, 2, 6, 3, 8, 0
    };
    /**
     * One entry per sign, 0 for off and 1 for on.
     */
    int[] stato;

    IEntityModifier[] modifierSegni;
    Color[] sequenzaColori;
    int rotto;

    Color colore;
    Color oldColor;

    boolean stoccato;
    boolean s2toccato;
    boolean s3toccato;
    boolean s4toccato;
    boolean s5toccato;

    /**
     * Resets the per-visit flags on each load; stato is reset later, in the loop that sets up the
     * signs.
     */
    private void init() {
        rotto = 0;
        spostamento = 0;
        finito = false;
    }

    @Override
    public void load() {
        init();
        this.scene = new Scene();
        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
        // The base path is static, so every createFromAsset call below resolves against it until
        // it is changed again.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene15/");
        try {
            // The background is opened by its full asset path through an IInputStreamOpener, so it
            // does not depend on the base path set above.
            final ITexture backgroundTexture = new BitmapTexture(core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                   return core.getAssets().open("gfx/scene15/bg.png");
                }
            });
            backgroundTexture.load();
            SceneManager.unloadTexturesWith(scene, backgroundTexture);
            this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite bg = new Sprite(0,0,mBackgroundTextureRegion, core.getVertexBufferObjectManager());
            scene.attachChild(bg);
            // zIndex takes effect only at the sortChildren call at the end of load. The background
            // at 3 is drawn over both doors (2 and 1) and under the signs (6) and the suns (7).
            bg.setZIndex(3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mDoor1TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, core, "door.png", 0, 0);
        mDoor1TextureAtlas.load();
        door1 = new Sprite( 150, 210,
                mDoor1TextureRegion, core.getVertexBufferObjectManager());
        door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1);
        door1.setZIndex(2);

        // Each sign gets its own 64x64 atlas, loaded before any sprite uses its region.
        for(int i = 0; i< segni.length; i++) {
            segniTA[i] = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
            segniTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.segniTA[i], core, nomiSegni[i] + ".png", 0, 0 );
            segniTA[i].load();

        }
        // Layout: indexes 0 to 3 form the left column at x=35, 4 to 7 the top row at y=80, and 8
        // to 11 the right column at x=380.
        segni[0] = new Sprite(35, 420, segniTR[0], core.getVertexBufferObjectManager());
        segni[1] = new Sprite(35, 350, segniTR[1], core.getVertexBufferObjectManager());
        segni[2] = new Sprite(35, 280, segniTR[2], core.getVertexBufferObjectManager()) ;
        segni[3] = new Sprite(35, 210, segniTR[3], core.getVertexBufferObjectManager()) ;
        segni[4] = new Sprite(100, 80, segniTR[4], core.getVertexBufferObjectManager()) ;
        segni[5] = new Sprite(170, 80, segniTR[5], core.getVertexBufferObjectManager()) ;
        segni[6] = new Sprite(240, 80, segniTR[6], core.getVertexBufferObjectManager()) ;
        segni[7] = new Sprite(310, 80, segniTR[7], core.getVertexBufferObjectManager()) ;
        segni[8] = new Sprite(380, 420, segniTR[8], core.getVertexBufferObjectManager()) ;
        segni[9] = new Sprite(380, 350, segniTR[9], core.getVertexBufferObjectManager()) ;
        segni[10] = new Sprite(380, 280, segniTR[10], core.getVertexBufferObjectManager()) ;
        segni[11] = new Sprite(380, 210, segniTR[11], core.getVertexBufferObjectManager()) ;
        // Signs start half transparent, cyan and in state 0. They are attached but not registered
        // as touch areas until the sun is used on sole1.
        for(int i = 0; i< segni.length; i++) {
            segni[i].setAlpha(0.5f);
            stato[i] = 0;
            segni[i].setColor(sequenzaColori[2]);
            segni[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            scene.attachChild(segni[i]);
            segni[i].setZIndex(6);

        }

        soleTA = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
        soleTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.soleTA, core, "sole.png", 0, 0);
        soleTA.load();
        sole = new Sprite( 80, 20, soleTR, core.getVertexBufferObjectManager());
        sole.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(sole);
        // The sun is touchable from the start. Its endless wobble between -2 and 2 degrees takes 3
        // s per cycle and is kept in soleModifier so pickup can remove it.
        scene.registerTouchArea(sole);
        sole.setZIndex(7);
        soleModifier = new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(1.5f, -2, 2), new RotationModifier(1.5f, 2, -2)));
        sole.registerEntityModifier(soleModifier);

        sole1TA = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
        sole1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.sole1TA, core, "sole_1.png", 0, 0);
        sole1TA.load();
        sole1 = new Sprite( x, y , sole1TR, core.getVertexBufferObjectManager());
        sole1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(sole1);
        // sole1 is the target the selected sun has to be used on.
        scene.registerTouchArea(sole1);
        sole1.setZIndex(7);


        sole2TA = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
        sole2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.sole2TA, core, "sole_2.png", 0, 0);
        sole2TA.load();
        sole2 = new Sprite( 380, 420, sole2TR, core.getVertexBufferObjectManager());
        sole2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(sole2);
        // Fully transparent and never registered as a touch area in this class.
        sole2.setAlpha(0.0f);
        sole2.setZIndex(5);

        // Changes the static base path, so portanera2.png is read from gfx/ rather than
        // gfx/scene15/.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        mDoor2TA = new BitmapTextureAtlas(core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
        mDoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TA, core, "portanera2.png", 0, 0);
        mDoor2TA.load();
        SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, soleTA, sole1TA, sole2TA, mDoor2TA);
        SceneManager.unloadTexturesWith(scene, segniTA);
        // On ACTION_DOWN, door2 plays the footstep sound and calls nextLevel at once. Move and up
        // events are only consumed while mGrabbed is set by that down event.
        door2 = new Sprite( 155, 200,
                mDoor2TR, core.getVertexBufferObjectManager()) {
            boolean mGrabbed = false;
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        SuoniSingleton.getInstance().playPassi();
                        mGrabbed = true;
                        //passa al livello successivo
                        nextLevel();
                        return true;
                    case TouchEvent.ACTION_MOVE:
                        if (mGrabbed) {
                            return true;
                        }
                        break;
                    case TouchEvent.ACTION_UP:
                        if (mGrabbed) {
                            mGrabbed = false;
                            return true;
                        }
                }
                return false;
            }
        };

        door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // door2 is not made touchable here; checkFinish registers it once the puzzle is solved.
        door2.setZIndex(1);
        scene.attachChild(door2);

        //particelle
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

        // With binding on, move and up events go to the area that received the down event, even
        // when the finger leaves it.
        scene.setTouchAreaBindingOnActionDownEnabled(true);

        scene.sortChildren();
        scene.setOnAreaTouchListener(this);
        scene.setTouchAreaBindingOnActionMoveEnabled(true);

    }

    /**
     * Returns a fresh Color for n from 0 to 6. For any other n the switch sets nothing, so the
     * previous colore is returned, or null if none was set yet.
     */
    private Color changecolor(int n) {
        switch(n){
            case 0:
                colore = new Color(Color.PINK);
                break;
            case 1:
                colore = new Color(Color.RED);
                break;
            case 2:
                colore = new Color(Color.YELLOW);
                break;
            case 3:
                colore = new Color(Color.GREEN);
                break;
            case 4:
                colore = new Color(Color.CYAN);
                break;
            case 5:
                colore = new Color(Color.WHITE);
                break;
            case 6:
                colore = new Color((float)0xCD/255, (float)0xD7/255, (float)0xE1/255);
                break;
        }


        return colore;
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        // The isDisposed check lets unload be called more than once without disposing the scene
        // twice.
        if(!scene.isDisposed())
            scene.dispose();
    }

    IEntityModifier soleModifier;
    IEntityModifier ieMod;

    /**
     * Loops a 4 s full turn in parallel with a 2 s grow to 1.5x and a 2 s shrink back. The
     * modifier is stored in ieMod so finePulsazione can remove it.
     */
    private void pulsazione() {
        ieMod = new LoopEntityModifier(
                new ParallelEntityModifier(
                        new RotationModifier(4f, 0, 360),
                        new SequenceEntityModifier(
                                new ScaleModifier(2, 1, 1.5f),
                                new ScaleModifier(2, 1.5f, 1)
                        )
                ));
        sole1.registerEntityModifier(ieMod);
    }

    /**
     * Detaches sole1 from the scene and stops its pulse, so the target disappears once it has been
     * used.
     */
    private void finePulsazione() {
        sole1.detachSelf();
        sole1.unregisterEntityModifier(ieMod);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Only ACTION_DOWN is handled; every other action returns false.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
            // This door1 branch only acts once finito is set, and it swaps door1's touch area for
            // door2's.
            if(pTouchArea == door1 && finito) {
                SuoniSingleton.getInstance().playPassi();
                // Centres the region on a 480-wide screen, minus 5. For a region 200 wide, doorX =
                // (480-200)/2-5 = 135, and the door slides to -65 over 2 s.
                float doorX = (480.0f - mDoor1TextureRegion.getWidth()) / 2.0f - 5.0f;
                door1.registerEntityModifier(new MoveXModifier(2, doorX, doorX - mDoor1TextureRegion.getWidth()));
                scene.registerTouchArea(door2);
                scene.unregisterTouchArea(door1);
            }

            // The three sole checks read slot 0's value: 0 inserts the sun, stops its wobble and
            // starts sole1 pulsing, 1 selects it, and 2 deselects it. Each returns immediately, so
            // a value changed by the call cannot trigger a later branch in the same touch.
            if(pTouchArea == sole && SaccaSingleton.getInstance().getSelezionato(0) == 0 ) {
                SuoniSingleton.getInstance().playPrendi();
                sole.unregisterEntityModifier(soleModifier);
                SaccaSingleton.getInstance().inserisciOggetto(0, sole);
                pulsazione();
                return true;
            }

            if(pTouchArea == sole && SaccaSingleton.getInstance().getSelezionato(0) == 1 ) {
                SaccaSingleton.getInstance().selezionaOggetto(0);
                return true;
            }

            if(pTouchArea == sole && SaccaSingleton.getInstance().getSelezionato(0) == 2 ) {
                SaccaSingleton.getInstance().deselezionaOggetto(0);
                return true;
            }

            // Handled only when sole1 itself is touched while slot 0 reports 2. Touching sole with
            // that value deselects instead, in the branch above.
            if(pTouchArea == sole1 && SaccaSingleton.getInstance().getSelezionato(0) == 2 ) {
                SuoniSingleton.getInstance().playCampanelle();
                // Moves the sun onto sole1's position (250, 265). It then lights all signs fully
                // and makes them touchable.
                sole.setX(x); sole.setY(y);
                for(int i = 0; i< segni.length; i++) {
                    segni[i].setAlpha(1.0f);
                    scene.registerTouchArea(segni[i]);

                }
                finePulsazione();
                scene.unregisterTouchArea(sole1);
                sole.setX(x); sole.setY(y);
                scene.unregisterTouchArea(sole);
                SaccaSingleton.getInstance().deselezionaOggetto(0);
                // Returns false even though the touch was handled, so it never reaches
                // changeState.
                return false;
            }
            // Any other touched area goes to changeState, which ignores areas that are not signs.
            changeState(pTouchArea);
        }
        return false;
    }

    /**
     * Matches the touched area to a sign by reference, toggles that sign, then re-checks the
     * solution after every toggle.
     */
    private void changeState(ITouchArea pTouchArea) {
        for(int i = 0; i< segni.length; i++) {
            if (pTouchArea == segni[i]) {
                nextState(i);
                checkFinish();
            }
        }
    }

    /**
     * With numeroTotaleStati = 2, a sign flips between 0 and 1. From 0 it turns yellow, spins and
     * becomes 1; from 1 it turns cyan, stops, its rotation resets to 0 and it becomes 0.
     */
    private void nextState(int i) {
        if(stato[i] < numeroTotaleStati-1) {
            segni[i].setColor(sequenzaColori[1]);

            // A new one-turn, 3 s rotation is made on each activation and kept so that
            // deactivation can remove it if it is still running.
            modifierSegni[i] = new RotationModifier(3f,0, 360);
            segni[i].registerEntityModifier(modifierSegni[i]);
            stato[i]++;

        } else {
            segni[i].setColor(sequenzaColori[2]);
            segni[i].unregisterEntityModifier(modifierSegni[i]);
            segni[i].setRotation(0);
            stato[i] = 0;
        }
        SuoniSingleton.getInstance().playRuota();

    }

    /**
     * Example: if signs 0, 2, 3, 6, 8 and 11 are at 1 and all others at 0, every required index
     * passes and the count is 6, so the puzzle is solved. Switching sign 5 on as well passes the
     * first loop, but the count of 7 makes good false.
     */
    private boolean checkFinish() {
        // solved only when exactly the signs in sequenzaCorretta are active
        boolean good = true;
        for(int i = 0; i < sequenzaCorretta.length; i++) {
            if(stato[sequenzaCorretta[i]] != 1)
                good = false;
        }

        if(good){
            int count = 0;
            for(int i = 0; i < stato.length; i++){
                if( stato[i] == 1  )
                    count++;
            }

            if(count != sequenzaCorretta.length){
                good = false;
            }
        }
        // This local shadows the field; this.finito below is the flag kept across calls.
        final boolean finito = good;

        // The door opens once: turning a sign off and on again after that changes nothing.
        if(finito && !this.finito) {
            this.finito = true;
            // The finishing animations are posted to the engine's update thread. The door slide
            // and the door2 touch area are added there, not here.
            core.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    //gira i segni

                    for(int i = 0; i< segni.length; i++) {
                        // Each sign gets one extra full turn as a finishing effect.
                        segni[i].registerEntityModifier(new RotationModifier(3f,0, 360));
                    }
                    sole.registerEntityModifier(new FadeOutModifier(1));
                    // Slides door1 from x=150, where it was placed in load, left by the region's
                    // width over 2 s.
                    door1.registerEntityModifier(new MoveXModifier(2, 150, 150 - mDoor1TextureRegion.getWidth()));
                    SuoniSingleton.getInstance().playAperturaPorta();
                    scene.registerTouchArea(door2);
                }
            });
        }

        // changeState ignores this return value.
        return finito;

    }

    /**
     * Loads the next scene through SceneManager and records the level before disposing this scene;
     * unload runs last, after the new scene has been requested.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
        unload();
    }
}
