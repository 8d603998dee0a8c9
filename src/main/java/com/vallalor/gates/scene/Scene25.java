/*
 * Runs a tilt-controlled ball puzzle. load builds a Box2D world inside a 480 by 620 wall box, with
 * five kinematic obstacles, a spinning bar, a ball steered by accelerometer gravity and two doors
 * layered under the background. Each time the ball separates from an obstacle, endContact calls
 * setRotazione, which moves that obstacle one step through a four-step spin cycle; checkFinito
 * then compares every obstacle's state with soluzione. When all match, a task on the update thread
 * removes the obstacles and door1 becomes touchable. Touching door1 slides it away and enables
 * door2, whose touch leaves through nextLevel.
 */
package com.vallalor.gates.scene;

import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.vallalor.gates.common.PhysicsEditorLoader;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

/**
 * Provides the load, run and unload lifecycle overrides and acts as the accelerometer listener
 * that turns device tilt into world gravity.
 */
public class Scene25 implements IAccelerationListener, SaccaListener {
    // variabili generali
    private static int NUM_SCENA = 25;
    private Scene scene;
    private ITextureRegion mBackgroundTextureRegion;
    /**
     * Set only by the queued task in checkFinito, and cleared by init; door1's touch handler opens
     * the door only while it is true.
     */
    boolean finito = false; // indica se la scena è stata completata

    // fisica
    private PhysicsWorld mPhysicsWorld;
    /**
     * Wall box with origin (x1, y1) and size with by heigh, i.e. 480 by 620 pixels; the obstacle
     * positions in load are offsets from the same origin.
     */
    int x1 = 0, y1 = 0, with = 480, heigh = 750 - 130; // muri
    /**
     * Angular speed in radians per second used by setRotazione in its spinning cases, as given for
     * one direction and negated for the other.
     */
    float velocitaRotazione = 1.5f;

    // barra rotanate
    private BitmapTextureAtlas barraRotanteTA;
    private ITextureRegion barraRotanteTR;
    private Sprite barraRotante;
    Body barraRotanteBody;

    // variabili palla
    Body body;
    private BitmapTextureAtlas pallaTA;
    private ITextureRegion pallaTR;
    private Sprite palla;

    // porte
    private BitmapTextureAtlas mDoor1TextureAtlas, mdoor2TA;
    private ITextureRegion mDoor1TextureRegion, mdoor2TR;
    Sprite door1;
    private Sprite door2;

    FixtureDef wallFixtureDef;

    /**
     * Index i is shared across ostacoli, ostacoliBody, rotazione and soluzione, so these arrays
     * must keep the same length and order.
     */
    AnimatedSprite[] ostacoli = new AnimatedSprite[5];
    Body[] ostacoliBody = new Body[5];
    /**
     * Holds the case setRotazione will apply next, not the one last applied: 1 means the body is
     * spinning at +velocitaRotazione, 3 means it is spinning at -velocitaRotazione, and 0 or 2
     * means it is stopped.
     */
    int[] rotazione = new int[5];
    /**
     * Target per obstacle for checkFinito. Starting from state 0 after load, obstacles 0 and 3
     * need a contact count k with k mod 4 = 1, obstacle 2 needs k mod 4 = 3, and obstacles 1 and 4
     * need an even count, zero included.
     */
    int[] soluzione = new int[]{1, 0, 3, 1, 0};

    Contact c1;

    TiledTextureRegion ostacoliTR;
    private BitmapTextureAtlas ostacoliTA;

    public void init() {
        finito = false;
    }

    @Override
    public void load() {
        // Called first so that a scene loaded again starts unfinished.
        init();
        scene = new Scene();
        SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

        //
        // CARICO L'IMMAGINE DI SFONDO
        //
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene25/");
        // If the background asset fails to open, the exception is printed and the scene carries on
        // without a background.
        try {
            ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                @Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene25/bg.png");
                }
            });
            backgroundTexture.load();
            SceneManager.unloadTexturesWith(scene, backgroundTexture);
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
            Sprite background = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(background);
            // With z 3, the background is drawn above door1 (2) and door2 (1) and below the ball,
            // bar and obstacles (5); the order applies at the later sortChildren calls.
            background.setZIndex(3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //
        // CARICO PORTA1
        //
        mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                512, 512, TextureOptions.BILINEAR);
        mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas,
                SceneManager.core, "door1.png", 0, 0);
        mDoor1TextureAtlas.load();

        // door1 is not a touch area yet; checkFinito registers it once the puzzle is solved.
        door1 = new Sprite(65, 118, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Only the initial press is handled; moves and releases return false and are not
                // consumed.
                if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN)
                    return false;

                if (finito) {

                    SuoniSingleton.getInstance().playAperturaPorta();

                    // Slides door1 left by one texture width over 2 seconds from the centred x
                    // minus 5; for a region 340 wide, startX is (480 - 340) / 2 - 5 = 65 and the
                    // door ends at -275.
                    float startX = (480 - mDoor1TextureRegion.getWidth()) / 2 - 5;
                    MoveXModifier doorMove = new MoveXModifier(2, startX, startX - mDoor1TextureRegion.getWidth());

                    registerEntityModifier(doorMove);

                    // Moving the touch area from door1 to door2 stops door1 from restarting its
                    // slide, and door2 can be touched only after door1 opens.
                    scene.registerTouchArea(door2);
                    scene.unregisterTouchArea(door1);

                }
                return true;
            }
        };
        door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        scene.attachChild(door1);
        door1.setZIndex(2);

        //
        // INIZIALIZZO MONDO FISICo
        //
        mPhysicsWorld = new PhysicsWorld(new Vector2(0, SensorManager.GRAVITY_EARTH), false);

        VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core.getVertexBufferObjectManager();

        // disegno i muri
        Rectangle ground = new Rectangle(x1, y1 + heigh - 2, with, 2, vertexBufferObjectManager);
        // The four 2-pixel edge rectangles become static bodies now but are attached to the scene
        // later, after the bar.
        Rectangle roof = new Rectangle(x1, y1, with, 2, vertexBufferObjectManager);
        Rectangle left = new Rectangle(x1, y1, 2, heigh, vertexBufferObjectManager);
        Rectangle right = new Rectangle(x1 + with, y1, 2, heigh, vertexBufferObjectManager);

        // Density 0, elasticity 0.5 and friction 0.5, shared by the walls and the obstacle bodies.
        wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);

        PhysicsFactory.createBoxBody(mPhysicsWorld, ground, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyDef.BodyType.StaticBody, wallFixtureDef);
        PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyDef.BodyType.StaticBody, wallFixtureDef);

        // posizione degli ostacoli
        int[] x = new int[]{205, 38, 114, 320, 395};
        int[] y = new int[]{76, 266, 470, 470, 266};

        ostacoliTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                512, 64, TextureOptions.BILINEAR);

        // Cuts ostacolo.png into a 5 by 1 strip; the loop gives obstacles 0 to 4 the tiles 0, 4,
        // 3, 2, 1.
        ostacoliTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(ostacoliTA, SceneManager.core, "ostacolo.png", 0, 0, 5, 1);

        ostacoliTA.load();

        for (int i = 0; i < ostacoli.length; i++) {
            ostacoli[i] = new AnimatedSprite(x1 + x[i], y1 + y[i], ostacoliTR, vertexBufferObjectManager);
            if (i == 0)
                ostacoli[i].setCurrentTileIndex(0);
            if (i == 1)
                ostacoli[i].setCurrentTileIndex(4);
            if (i == 2)
                ostacoli[i].setCurrentTileIndex(3);
            if (i == 3)
                ostacoli[i].setCurrentTileIndex(2);
            if (i == 4)
                ostacoli[i].setCurrentTileIndex(1);

            // Kinematic bodies turn at the angular velocity set on them and are not pushed by the
            // ball, so only setRotazione changes their motion.
            ostacoliBody[i] = PhysicsFactory.createBoxBody(mPhysicsWorld, ostacoli[i], BodyDef.BodyType.KinematicBody, wallFixtureDef);
            // Seeding 3 makes the first call apply case 3 (stopped) and leave the state at 0. The
            // checkFinito that call triggers fails during load, because obstacle 0 wants state 1
            // while every slot holds 0.
            rotazione[i] = 3;
            setRotazione(ostacoliBody[i], i);

            ostacoli[i].setZIndex(5);
            scene.attachChild(ostacoli[i]);
            // Besides syncing sprite position and rotation with the body, the connector lets
            // endContact map each sprite back to its body through findBodyByShape.
            mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(ostacoli[i], ostacoliBody[i], true, true));
        }

        //
        // INIZIALIZZO BARRA CENTRALE
        //
        PhysicsEditorLoader loader = new PhysicsEditorLoader();
        loader.setAssetBasePath("xml/");

        barraRotanteTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                64, 256, TextureOptions.BILINEAR);
        barraRotanteTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(barraRotanteTA,
                SceneManager.core, "barra.png", 0, 0);

        barraRotanteTA.load();

        barraRotante = new Sprite(205, 160, barraRotanteTR, SceneManager.core.getVertexBufferObjectManager());
        try {
            loader.load(SceneManager.core.getApplicationContext(), mPhysicsWorld, "barra.xml", barraRotante, true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Takes the first body built from barra.xml; being kinematic with angular velocity 1
        // rad/s, the bar keeps turning at a constant speed whatever the ball does.
        barraRotanteBody = (Body) loader.getBodies().get(0);
        barraRotanteBody.setType(BodyDef.BodyType.KinematicBody);
        barraRotanteBody.setAngularVelocity(1);

        barraRotante.setZIndex(5);
        scene.attachChild(barraRotante);

        // disegno i muri
        scene.attachChild(ground);
        scene.attachChild(roof);
        scene.attachChild(left);
        scene.attachChild(right);

        // The scene now steps the world every frame; unload removes this handler before the world
        // is disposed.
        scene.registerUpdateHandler(mPhysicsWorld);

        //
        // INIZIALIZZO LA PALLA
        //
        PhysicsEditorLoader loader1 = new PhysicsEditorLoader();
        loader1.setAssetBasePath("xml/");

        pallaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                64, 64, TextureOptions.BILINEAR);
        pallaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(pallaTA,
                SceneManager.core, "ball.png", 0, 0);

        pallaTA.load();

        palla = new Sprite(100, 100, pallaTR, SceneManager.core.getVertexBufferObjectManager());
        try {
            loader1.load(SceneManager.core.getApplicationContext(), mPhysicsWorld, "ball.xml", palla, true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // endContact looks the ball's body up again by shape, so it depends on the loader having
        // connected the body to palla.
        body = (Body) loader1.getBodies().get(0);

        palla.setZIndex(5);
        // This sort runs before palla is attached; the sortChildren after door2 orders the ball as
        // well.
        scene.sortChildren();
        scene.attachChild(palla);

        // From here on, onAccelerationChanged replaces the world's gravity; unload turns the
        // sensor off.
        SceneManager.core.enableSensoriAcc(this);

        //
        // INIZIALIZZO PORTA2
        //
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

        mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
                216, 512, TextureOptions.BILINEAR);
        mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA,
                SceneManager.core, "portanera2.png", 0, 0);

        mdoor2TA.load();
        SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, ostacoliTA, barraRotanteTA, pallaTA, mdoor2TA);

        // door2 sits under door1 and gets a touch area only once door1 has been opened.
        door2 = new Sprite(130, 120, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN)
                    return false;

                SuoniSingleton.getInstance().playPassi();
                nextLevel();
                return true;
            }
        };

        door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        door2.setZIndex(1);
        scene.attachChild(door2);
        scene.sortChildren();

        // Only endContact acts, so a step happens when the ball leaves an obstacle, and a ball
        // resting against one does not keep cycling it.
        mPhysicsWorld.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {

            }

            @Override
            public void endContact(Contact contact) {
                // The ball may be either fixture, so both orders are checked; contacts with walls
                // or the bar match no obstacle and do nothing.
                Body a, pallaBody;

                a = contact.getFixtureA().getBody();

                pallaBody = mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(palla);

                // Returning on the first matching obstacle means one separation advances at most
                // one obstacle.
                if (a == pallaBody) {
                    for (int i = 0; i < ostacoli.length; i++) {
                        if (contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(ostacoli[i])) {
                            SuoniSingleton.getInstance().playRuota();
                            setRotazione(ostacoliBody[i], i);
                            return;
                        }
                    }
                } else if (contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(palla)) {
                    for (int i = 0; i < ostacoli.length; i++) {
                        if (contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(ostacoli[i])) {
                            SuoniSingleton.getInstance().playRuota();
                            setRotazione(ostacoliBody[i], i);
                            return;
                        }
                    }
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {

            }
        });
    }

    @Override
    public Scene run() {
        return scene;
    }

    @Override
    public void unload() {
        // Tilt input stops first, so no gravity change reaches the world after it is released.
        SceneManager.core.disableSensoriAcc();
        scene.unregisterUpdateHandler(mPhysicsWorld);
        // The world is freed on the update thread, after any work it has queued there.
        final PhysicsWorld mondo = mPhysicsWorld;
        SceneManager.core.runOnUpdateThread(new Runnable() {
            public void run() {
                mondo.dispose();
            }
        });
        // The guard lets unload run even when the scene is already disposed.
        if (!scene.isDisposed()) {
            scene.dispose();
        }
    }

    @Override
    public void onAccelerationChanged(AccelerationData pAccelerationData) {
        // Tilt readings scaled by 3 replace the Earth gravity set in load; an x reading of 2 gives
        // a horizontal pull of 6.
        final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX() * 3, pAccelerationData.getY() * 3);
        mPhysicsWorld.setGravity(gravity);
        Vector2Pool.recycle(gravity);
    }

    @Override
    public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
    }

    /**
     * Applies the stored case to the body, moves the state on by one modulo 4 and rechecks the
     * puzzle. A full cycle from state 0 is: spin at +1.5, stop, spin at -1.5, stop.
     */
    private void setRotazione(Body body, int ostacolo) {
        switch (rotazione[ostacolo]) {
            case 0:
                body.setAngularVelocity(velocitaRotazione);
                break;

            case 1:
                body.setAngularVelocity(0);
                break;

            case 2:
                body.setAngularVelocity(-velocitaRotazione);
                break;

            case 3:
                body.setAngularVelocity(0);
                break;
        }
        // After case 0 (spin positive) runs, the slot holds 1, which is what soluzione value 1
        // checks for.
        rotazione[ostacolo] = (rotazione[ostacolo] + 1) % 4;
        checkFinito();
    }

    private void checkFinito() {
        boolean tutteCorrette = true;
        for (int i = 0; i < rotazione.length; i++) {
            // Target 0 fails on states 1 and 3 (the spinning ones), target 1 fails on anything but
            // 1, and target 3 fails on anything but 3.
            if ((soluzione[i] == 0 && (rotazione[i] == 1 || rotazione[i] == 3)) || (soluzione[i] == 1 && rotazione[i] != 1) || (soluzione[i] == 3 && rotazione[i] != 3)) {
                tutteCorrette = false;
                break;
            }
        }
        if (tutteCorrette) {
            SuoniSingleton.getInstance().playCampanelle();
            // This can be reached from endContact while the world is stepping, so the body removal
            // is queued to the update thread instead of done inline.
            SceneManager.core.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // Each connector is unregistered before its body is destroyed, and then the
                    // sprite is detached.
                    for (int i = 0; i < ostacoli.length; i++) {
                        mPhysicsWorld.unregisterPhysicsConnector(mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(ostacoli[i]));
                        mPhysicsWorld.destroyBody(ostacoliBody[i]);
                        scene.detachChild(ostacoli[i]);
                    }
                    // The bar shrinks to half size over 2 seconds, then fades out over 2 seconds;
                    // its body stays in the world.
                    barraRotante.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(2, 1, 0.5f), new AlphaModifier(2, 1, 0)));
                    // door1 is registered and finito is set in the same task, so the first touch
                    // door1 can receive already opens it.
                    scene.registerTouchArea(door1);
                    finito = true;
                }
            });
        }
    }

    /**
     * Unloads this scene, then passes NUM_SCENA to both SceneManager.loadScene and
     * Utility.setNextLevel.
     */
    private void nextLevel() {
        unload();
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
    }

}
