/*
 * Runs a drag-and-drop key puzzle. Ten key sprites start in a row at y 550 and can be dragged into
 * a 2-column by 4-row grid whose cell contents are tracked in stato. Each key's own touch handler
 * frees its old cell on press and follows the finger. On release it snaps the key into a free cell
 * or glides it home, and checkFinito then compares each grid row with soluzione. When all four
 * rows match, the keys spin, shrink and fade away and the two door halves become touchable.
 * Releasing on them slides them apart and enables door2, and releasing on door2 advances the
 * level.
 */
package com.vallalor.gates.scene;

import android.opengl.GLES20;
import android.view.MotionEvent;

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
 * Serves as the SaccaListener passed to SaccaSingleton and as the scene-level area touch listener
 * for the doors; the keys handle their own drags.
 */
public class Scene36 implements SaccaListener, IOnAreaTouchListener {

    private static int NUM_SCENA = 36;
    Scene scene;

    private ITextureRegion mBackgroundTextureRegion;
    private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas door1dTA;
    private ITextureRegion door1dTR;

    private Sprite door1s;
    private Sprite door1d;

    private Sprite door2;
    private BitmapTextureAtlas door2TA;
    private ITextureRegion door2TR;

    boolean finito = false;

    /**
     * Grid bounds are x 220 to 420 and y 155 to 530; load derives cell sizes of 200 / 2 = 100 by
     * 375 / 4 = 93, with integer division dropping the remainder.
     */
    int xGriglia = 220;
    int yGriglia = 155;
    int larghezzaGriglia = 200;
    int altezzaGriglia = 375;
    int numeroColonne = 2;
    int numeroRighe = 4;

    /**
     * Home position of key i, used both when it is created and when it is sent back after an
     * invalid drop.
     */
    int[] xElementi = {10, 50, 90, 160, 200, 250, 290, 330, 370, 410};
    int[] yElementi = {550, 550, 550, 550, 550, 550, 550, 550, 550, 550};

    int stepX = 0;
    int stepY = 0;

    /**
     * Cell index is column + row * 2, so cells 0-1 form the top row and 6-7 the bottom; each cell
     * holds a key number or -1 when empty.
     */
    int[] stato = new int[8];
    /**
     * Row r expects soluzione[2r] on the left and soluzione[2r+1] on the right, giving 2,0 / 6 /
     * 4,3 / 7,5. A -1 marks a row that wants only the other key, in either cell. Every cell is
     * constrained, so keys 1, 8 and 9 must stay out of the grid.
     */
    int[] soluzione = {2, 0, 6, -1, 4, 3, 7, 5};

    Sprite[] keys = new Sprite[10];
    BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[10];
    ITextureRegion[] keyTR = new ITextureRegion[10];

    /**
     * Empties every cell; this must run before load places keys, because checkOK treats -1 as
     * free.
     */
    private void init() {
        finito = false;
        for (int i = 0; i < stato.length; i++) stato[i] = -1;
    }

    @Override
    public void load() {
        init();
        scene = new Scene();

        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        // The steps must be set before any drop reaches checkOK, which divides by them.
        stepX = larghezzaGriglia / numeroColonne;
        stepY = altezzaGriglia / numeroRighe;

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene36/");
        try {
            ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene36/bg.png");
                }
            });
            mBackgroundTexture.load();
            SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
            Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            backgroundSprite.setZIndex(1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "doors.jpg", 0, 0);
        this.mDoor1TextureAtlas.load();

        this.door1dTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        this.door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door1dTA, SceneManager.core, "doord.jpg", 0, 0);
        this.door1dTA.load();

        door1s = new Sprite(210, 145, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
        door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1s);
        door1s.setZIndex(3);

        door1d = new Sprite(325, 145, door1dTR, SceneManager.core.getVertexBufferObjectManager());
        door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1d);
        door1d.setZIndex(3);

        // Key i loads i.png into its own 128x256 atlas; the file name and the user data both come
        // from the loop index.
        for (int i = 0; i < keys.length; i++) {
            this.keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
            this.keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTA[i], SceneManager.core, i + ".png", 0, 0);
            this.keyTA[i].load();

            // Anonymous subclass so that each key tracks its own drag; mGrabbed keeps moves and
            // releases from acting unless the press began on this key.
            keys[i] = new Sprite(xElementi[i], yElementi[i], keyTR[i], SceneManager.core.getVertexBufferObjectManager()) {

                boolean mGrabbed = false;

                @Override
                public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                    switch (pSceneTouchEvent.getAction()) {
                        case TouchEvent.ACTION_DOWN:
                            mGrabbed = true;
                            // The user data set below holds the key index; clearing every cell
                            // that holds it frees the key's old place before the drag, so one key
                            // never occupies two cells.
                            int key = (Integer) getUserData();
                            for (int i = 0; i < stato.length; i++) {
                                if (stato[i] == key) stato[i] = -1;
                            }
                            return true;
                        case TouchEvent.ACTION_MOVE:
                            if (mGrabbed) {
                                // Keeps the sprite centred under the finger.
                                this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
                                return true;
                            }
                            break;
                        case TouchEvent.ACTION_UP:
                            if (mGrabbed) {
                                mGrabbed = false;
                                // The drop point is passed in scene coordinates, which checkOK
                                // compares against the grid bounds.
                                checkOK((int) getUserData(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                                checkFinito();
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            };

            // The user data is set after construction but before registration, so every touch the
            // handler sees finds an Integer here.
            keys[i].setUserData(i);
            keys[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Z index 9 keeps dragged keys above the doors (3 and 2) and the background (1).
            keys[i].setZIndex(9);

            scene.attachChild(keys[i]);
            scene.registerTouchArea(keys[i]);
        }

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        this.door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
        this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door2TA, SceneManager.core, "portanera2.png", 0, 0);
        this.door2TA.load();
        SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, door1dTA, door2TA);
        SceneManager.unloadTexturesWith(scene, keyTA);
        door2 = new Sprite(215, 150, door2TR, SceneManager.core.getVertexBufferObjectManager());
        door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        door2.setZIndex(2);

        scene.attachChild(door2);

        // Z indices were set after attaching, so a re-sort is needed for draw order to follow
        // them.
        scene.sortChildren();

        scene.setOnAreaTouchListener(this);
    }

    @Override
    public Scene run() {
        return scene;
    }

    /**
     * Nothing is released here; nextLevel still calls it after advancing.
     */
    @Override
    public void unload() {
    }

    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);

        unload();
    }

    @Override
    public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea pTouchArea, float touchAreaLocalX, float touchAreaLocalY) {
        // Door touches act only on finger release.
        if (touchEvent.getAction() == MotionEvent.ACTION_UP) {

            // The door halves become touch areas only in checkFinito after solving. The left half
            // slides from 210 to 210 minus the left region's width and the right half from 325 by
            // the same width the other way, both fading over 2 seconds, and door2 becomes
            // touchable.
            if (pTouchArea == door1s || pTouchArea == door1d && finito) {
                door1s.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2f), new MoveXModifier(2f, 210, 210 - mDoor1TextureRegion.getWidth())));
                door1d.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2f), new MoveXModifier(2f, 325, 325 + mDoor1TextureRegion.getWidth())));
                SuoniSingleton.getInstance().playAperturaPorta();
                scene.registerTouchArea(door2);
                return true;
            }

            if (pTouchArea == door2 && finito && touchEvent.isActionUp()) {
                SuoniSingleton.getInstance().playPassi();
                // Hides the right half before the level advances.
                door1d.setVisible(false);
                nextLevel();
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a drop of key chiave at scene point (x, y), either placing it in a grid cell or
     * sending it home.
     */
    private void checkOK(int chiave, float x, float y) {
        final Sprite key = keys[chiave];

        // The bounds are strict, so a drop exactly on the grid edge counts as outside and the key
        // goes home.
        if (x > xGriglia && x < xGriglia + larghezzaGriglia && y > yGriglia && y < yGriglia + altezzaGriglia) {
            int dentroX = (int) ((x - xGriglia) / stepX);
            int dentroY = (int) ((y - yGriglia) / stepY);
            // stepY is truncated, so a drop at the bottom edge can land one row past the grid
            if (dentroY >= numeroRighe) dentroY = numeroRighe - 1;

            // Example: a drop at (330, 300) gives column (330 - 220) / 100 = 1 and row (300 - 155)
            // / 93 = 1, so cell 1 + 1 * 2 = 3.
            int index = dentroX + (dentroY * numeroColonne);
            if (stato[index] == -1) {
                // Centres the key in the cell; for cell 3 the centre is x 220 + 100 + 50 = 370 and
                // y 155 + 93 + 46 = 294, with the sprite's half size subtracted.
                key.setPosition(xGriglia + (larghezzaGriglia / numeroColonne) * dentroX + (stepX / 2) - key.getWidth() / 2, yGriglia + (altezzaGriglia / numeroRighe) * dentroY + (stepY / 2) - key.getHeight() / 2);
                stato[index] = chiave;
                SuoniSingleton.getInstance().playAggancio(false);
                return;
            } else {
                // The target cell is taken, so the key glides home over 0.5 seconds; its previous
                // cell was already freed on press, so it ends up unplaced.
                key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xElementi[chiave], key.getY(), yElementi[chiave]));
                SuoniSingleton.getInstance().playFreccia();
                return;
            }
        }

        // Any drop outside the grid also glides the key home.
        key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xElementi[chiave], key.getY(), yElementi[chiave]));
        SuoniSingleton.getInstance().playFreccia();
    }

    /**
     * Runs after every release, including ones that sent the key home, so removing a key can never
     * complete the puzzle early.
     */
    private void checkFinito() {
        boolean ok = true;

        // The loop count 4 matches numeroRighe; each row's expected pair and actual pair go to the
        // four-argument checkOK overload.
        for (int i = 0; i < 4; i++)
            if (!checkOK(soluzione[i * 2], soluzione[i * 2 + 1], stato[i * 2], stato[i * 2 + 1])) ok = false;

        if (ok) {
            SuoniSingleton.getInstance().playCampanelle();
            finito = true;

            for (int i = 0; i < keys.length; i++) {
                final int indice= i;
                // In sequence, each key spins 360 degrees, then shrinks to half size, then fades,
                // each step taking 2 seconds, and it is hidden after all three finish.
                keys[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
                        keys[indice].setVisible(false);
                    }
                }, new RotationModifier(2f, 0, 360), new ScaleModifier(2f, 1f, 0.5f), new AlphaModifier(2f, 1, 0)));

                // Keys are unregistered at once, so they cannot be dragged while they animate
                // away.
                scene.unregisterTouchArea(keys[i]);
            }
            // Only now can the door halves receive touches.
            scene.registerTouchArea(door1s);
            scene.registerTouchArea(door1d);
        }
    }

    // Checks one grid row against its expected pair; a single expected key may sit in either cell
    private boolean checkOK(int k1, int k2, int x1, int x2) {
        // Example: row (6, -1) holding key 6 only in the right cell gives x1 = -1, x2 = 6 and
        // returns true through the x2 == k1 clause. Row (2, 0) holding only key 2 returns false,
        // so two-key rows need both keys in order. The final true is reached only when both cells
        // are filled and match exactly.
        if (x1 == -1 && x2 == -1) return false;
        if (x1 != -1 && x2 != -1 && !(k1 == x1 && k2 == x2)) return false;
        if (x1 == -1 && x2 != -1) return (x2 == k1 && k2 == -1) || (x2 == k2 && k1 == -1);
        if (x1 != -1 && x2 == -1) return (x1 == k1 && k2 == -1) || (x1 == k2 && k1 == -1);
        return true;
    }
}
