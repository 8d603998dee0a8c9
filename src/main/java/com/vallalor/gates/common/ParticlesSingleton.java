/*
 * Builds AndEngine particle effects: flames, a fountain, stars, explosions and corner bursts. Most
 * methods load a small texture into a new atlas, create an emitter and a particle system, and add
 * initializers (applied once when a particle spawns) and modifiers (applied over its lifetime).
 * They then set a z-index and attach the system to a scene or entity. All methods share the
 * texture manager, context and vertex buffer manager reached through SceneManager.core. Textures
 * are released either by handing the atlas to SceneManager.unloadTexturesWith for the scene, or
 * inside a TimerHandler callback that detaches the system, unloads, re-sorts the parent and
 * unregisters itself.
 */
package com.vallalor.gates.common;

import android.opengl.GLES20;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.color.Color;

/**
 * Holds no state besides the shared instance; each call builds a new atlas, emitter and system, so
 * calling a method twice stacks two independent effects.
 */
public class ParticlesSingleton {

    /**
     * The shared instance; null until the first getInstance call.
     */
    private static ParticlesSingleton instance;

    /**
     * Protected, so apart from getInstance only subclasses and classes in this package can
     * construct one.
     */
    protected ParticlesSingleton() {
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ParticlesSingleton getInstance() {
        if (instance == null) {
            instance = new ParticlesSingleton();
        }
        return instance;
    }

    /**
     * Emits a flame from the point (x, y) on scene s at z-index z. It returns nothing, so the
     * caller gets no handle to the system, which stays a child of s.
     */
    public void fuoco(int x, int y, Scene s, int z) {
        // Load graphics
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // Every call allocates and loads a fresh atlas, unloaded once the scene s has slid away.
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Loads f4.png under the gfx/particle/ base path set just above; the factory's base path
        // is shared, so setting it first matters.
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "f4.png", 0, 0);
        particleBitmapAtlas.load();
        SceneManager.unloadTexturesWith(s, particleBitmapAtlas);
        // Create new emitter at the given point
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        // Create a new fire particle system
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 8, 12, 70, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        // Config sequentially based on out desired effect
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0)); // GREEN
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.5f)); // transparent
        // Each particle gets an x speed in 0..5 and a y speed in -50..5 px/s, so nearly all of
        // them move toward negative y.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 5));
        // A y acceleration drawn from -10..1 keeps pushing particles the same way their starting
        // velocity points.
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2)); // life 2 seconds
        // Over the first 0.5 s of each particle's life, red goes 1→0.98, green 1→0.5 and blue
        // 0.8→0.2. At 0.25 s the color is about (0.99, 0.75, 0.5).
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        // The z-index only changes draw order when s next sorts its children; this method does not
        // sort.
        particleSystem.setZIndex(z);
        // Attach the particle system to the layer
        s.attachChild(particleSystem);
    }

    /**
     * Spreads flame particles over the rectangle at (x, y) of size w × h on s. It returns the
     * system, so the caller can detach it later.
     */
    public SpriteParticleSystem bigfire(int x, int y, int w, int h, Scene s, int z) {


        // Load graphics
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // Uses a 512 × 512 atlas because flame1.png is loaded at (0, 0) and must fit inside it.
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "flame1.png", 0, 0);
        particleBitmapAtlas.load();
        SceneManager.unloadTexturesWith(s, particleBitmapAtlas);
        // Create new emitter over the given rectangle
        final RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(x, y, w, h);
        // Create a new fire particle system
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 1, 10, 15, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        // Config sequentially based on out desired effect
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));//green
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1, 0.98f, 1, 0.5f, 0.8f, 0.2f));

        // Alpha falls from 1 to 0 over 2 s, matching the 2 s life, so each particle is fully
        // transparent as it expires.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        // Scale grows from 0.8 to 1 over 5 s. A particle that lives 2 s only reaches 0.8 + 0.2 ×
        // 2/5 = 0.88.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.8f, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2));//life 2 seconds
        particleSystem.setZIndex(z);

        // Attach the particle system to the layer
        s.attachChild(particleSystem);

        return particleSystem;


    }

    /**
     * Sprays blue water particles from the point (x, y) on s at z-index z and returns the system.
     */
    public SpriteParticleSystem fontanella(int x, int y, Scene s, int z) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 16, 16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "water2.png", 0, 0);
        particleBitmapAtlas.load();
        SceneManager.unloadTexturesWith(s, particleBitmapAtlas);

        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        // Spawns 20 to 40 particles per second, capped at 100. With the 4 s life, 40 × 4 = 160
        // would be alive, so the cap decides the density.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 20, 40, 100, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // The x speed is drawn from -5..5 and the y speed from 0..50, giving a narrow
        // upward-or-downward jet depending on the axis direction.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer(-5, 5, 0, 50));
        particleSystem.addParticleInitializer(new ColorParticleInitializer(0, 0.6f, 0.8f)); //blue
        particleSystem.addParticleInitializer(new ScaleParticleInitializer(1));
        particleSystem.addParticleInitializer(new AlphaParticleInitializer(0.8f)); //semitrasparent
        particleSystem.addParticleInitializer(new RotationParticleInitializer(-20, 20));
        // Gravity is a constant acceleration per particle: y is set to 60 here, and x is drawn per
        // particle from -25..25, spreading the spray sideways.
        GravityParticleInitializer gravity = new GravityParticleInitializer();
        gravity.setAccelerationY(60);
        gravity.setAccelerationX(-25, 25);
        particleSystem.addParticleInitializer(gravity);

        particleSystem.addParticleInitializer(new ExpireParticleInitializer(4));
        // Scale shrinks from 2 to 1 over 6 s. With a 4 s life a particle ends at about 2 − 4/6 ≈
        // 1.33.
        particleSystem.addParticleModifier(new ScaleParticleModifier(0, 6, 2, 1));
        particleSystem.addParticleModifier(new AlphaParticleModifier(6, 7, 0.8f, 1));

        // Attach the particle system to the layer
        particleSystem.setZIndex(z);
        s.attachChild(particleSystem);
        return particleSystem;
    }

    /**
     * Builds the same green-to-yellow flame as fuoco, but denser, fainter and shorter-lived. It
     * returns the system and sorts s, so the z-index takes effect at once.
     */
    public SpriteParticleSystem fuocoCamino(int x, int y, Scene s, int z) {
        // Load graphics
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "f4.png", 0, 0);
        particleBitmapAtlas.load();
        SceneManager.unloadTexturesWith(s, particleBitmapAtlas);
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        // Spawns 8 to 120 particles per second, capped at 140. With a 1 s life at most about 120
        // are alive, under the cap.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 8, 120, 140, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0)); // GREEN
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.4f)); // transparent
        // The y speed range is -50..1, a narrower positive end than fuoco's -50..5.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1)); // life 1 second
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        particleSystem.setZIndex(z);
        // Attach the particle system to the layer
        s.attachChild(particleSystem);
        // Sorting right after attaching applies z to the draw order now rather than at some later
        // sort.
        s.sortChildren();

        return particleSystem;
    }

    /**
     * Fires a one-shot burst of caller-tinted points at (x, y) on target, always at z-index 5. A
     * timer removes the burst and frees its texture after duration seconds.
     */
    public void createExplosionPoint(float x, float y, final Color color, final IEntity target) {
        // A final local is assigned exactly once, inside the rotation modifier's argument, so the
        // anonymous timer callback can read it.
        final float duration;
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "particle_point.png", 0, 0);

        // The atlas is not given to SceneManager.unloadTexturesWith; the timer callback unloads it
        // instead, so it stays loaded for as long as the system is attached.
        particleBitmapAtlas.load();

        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);

        // Spawns 10 to 30 particles per second, capped at 30. With a 1.5 s life up to 45 would
        // exist, so the cap limits the burst.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 10, 30, 30, particleTexture, SceneManager.core.getVertexBufferObjectManager());

        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-50, 50, -50, 50));
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 1, 0.1f));
        // Alpha goes from 0.5 to 0 over 2 s. At the 1.5 s expiry a particle is at 0.5 × (1 −
        // 1.5/2) = 0.125.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 0.5f, 0));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1.5f));
        // duration = 2 is both the end of the rotation span and, below, the timer's delay.
        particleSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0, (duration = 2), 0, 360));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(color));
        particleSystem.setZIndex(5);
        // Attach the particle system to the layer
        target.attachChild(particleSystem);

        // Set timer to remove particle system automatic
        target.registerUpdateHandler(new TimerHandler(duration, new ITimerCallback() {
            // After duration seconds, detaches the system before unloading its atlas, so it is no
            // longer drawn once the texture is gone. It then re-sorts target and removes this
            // handler from target's update list.
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();
                particleBitmapAtlas.unload();
                // Make sure layer will render supported entities respectively
                target.sortChildren();

                target.unregisterUpdateHandler(timerHandler);
            }

        }));

    }

    /**
     * Bursts red 5 × 5 rectangles from (posX, posY) on target at z-index z, with no texture to
     * load. A 2 s timer removes the system.
     */
    public void createBigExplosion(final float posX, final float posY, final IEntity target, int z) {
        final float duration;
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(posX, posY);
        // The factory ignores pX and pY and places every rectangle at (posX, posY), which is the
        // emitter's own point.
        IEntityFactory entityFactory = new IEntityFactory<Rectangle>() {
            @Override
            public Rectangle create(float pX, float pY) {
                final Rectangle rect = new Rectangle(posX, posY, 5, 5, SceneManager.core.getVertexBufferObjectManager());
                rect.setColor(Color.RED);
                return rect;
            }
        };
        // Spawns a fixed 500 rectangles per second with a cap of 100, so the cap is reached after
        // about 0.2 s.
        final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(entityFactory, particleEmitter, 500, 500, 100);

        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50, 50, -50, 50));
        //fade out
        particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0, 0.6f * (duration = 2), 1, 0));
        // The alpha modifier above fades 1→0 over 0.6 × 2 = 1.2 s, while rotation spans the full 2
        // s. With no expire initializer, particles stay in place, invisible, until the system is
        // detached at 2 s.
        particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0, duration, 0, 360));
        particleSystem.setZIndex(z);
        // Attach the particle system to the layer
        target.attachChild(particleSystem);
        // Set timer to remove particle system automatic
        target.registerUpdateHandler(new TimerHandler(duration, new ITimerCallback() {
            // Detaches the system, re-sorts target and unregisters this handler; there is no atlas
            // to unload here.
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();
                // Make sure layer will render supported entities respectively
                target.sortChildren();
                target.unregisterUpdateHandler(timerHandler);
            }
        }));
    }

    /**
     * Builds the same red rectangle burst as createBigExplosion, but capped at 15 particles. This
     * method registers no timer, so the system stays attached to entity until other code detaches
     * it.
     */
    public void createExplosion(final float posX, final float posY, IEntity entity, int z) {
        final float duration;
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(posX, posY);
        IEntityFactory entityFactory = new IEntityFactory<Rectangle>() {
            @Override
            public Rectangle create(float pX, float pY) {
                final Rectangle rect = new Rectangle(posX, posY, 5, 5, SceneManager.core.getVertexBufferObjectManager());
                rect.setColor(Color.RED);
                return rect;
            }
        };
        // At 500 per second, the cap of 15 fills in about 0.03 s. With no expire initializer no
        // particle dies, so once 15 exist no more are spawned.
        final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(entityFactory, particleEmitter, 500, 500, 15);

        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50, 50, -50, 50));
        //fade out
        particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0, 0.6f * (duration = 2), 1, 0));
        // Particles are fully faded after 1.2 s and keep rotating toward 360 degrees until 2 s.
        particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0, duration, 0, 360));

        // Attach the particle system to the layer
        entity.attachChild(particleSystem);

    }

    /**
     * Emits white additive stars from the point (x, y) on s at z-index z. It returns the system
     * and sorts s so the z-index applies right away.
     */
    public SpriteParticleSystem stelle(int x, int y, Scene s, int z) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "star.png", 0, 0);
        particleBitmapAtlas.load();
        SceneManager.unloadTexturesWith(s, particleBitmapAtlas);

        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        // Spawns 8 to 40 particles per second, capped at 50. With a 4 s life up to 160 would
        // exist, so the cap of 50 governs.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 8, 40, 50, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer(1f, 1f, 1f));
        // The x speed is drawn from 0..20; the y bounds are given high then low, as 60 and -100.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer(0, 20, 60, -100));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer(4));
        particleSystem.addParticleInitializer(new AlphaParticleInitializer(0.4f)); //semitrasparent
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer(0, 1, -10, 1));
        // Scale grows from 0.5 to 1 over 5 s. A particle living 4 s ends at 0.5 + 0.5 × 4/5 = 0.9.
        particleSystem.addParticleModifier(new ScaleParticleModifier(0, 5, 0.5f, 1));
        particleSystem.setZIndex(z);
        s.attachChild(particleSystem);
        s.sortChildren();

        return particleSystem;
    }

    /**
     * A star variant whose color, spawn rates and cap come from the caller. It attaches to target
     * at z-index z and is removed after 2 s together with its atlas.
     */
    public void stars2(float x, float y, final IEntity target, Color color, float minRate, float maxRate, int maxParticles, Scene s, int z) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "star.png", 0, 0);
        particleBitmapAtlas.load();
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);

        // Rates and cap pass straight through from the caller. For example, minRate 10, maxRate 20
        // and maxParticles 30 with the 4 s life would allow up to 80 particles, held to 30.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, minRate, maxRate, maxParticles, particleTexture, SceneManager.core.getVertexBufferObjectManager());

        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer(1f, 1f, 1f));
        // Two color initializers are added, the fixed white one first and the caller's color
        // second.
        particleSystem.addParticleInitializer(new ColorParticleInitializer(color));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer(0, 20, 60, -100));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer(4));

        particleSystem.addParticleInitializer(new AccelerationParticleInitializer(0, 1, -10, 1));
        // Scale goes from 0.8 to 1.2 over 5 s. By the 2 s removal the oldest stars are at 0.8 +
        // 0.4 × 2/5 = 0.96.
        particleSystem.addParticleModifier(new ScaleParticleModifier(0, 5, 0.8f, 1.2f));
        particleSystem.setZIndex(z);
        // Attach the particle system to the layer
        target.attachChild(particleSystem);
        // Set timer to remove particle system automatic
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            // The timer fires at 2 s, before the 4 s particle life ends, so live particles
            // disappear together with the system.
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();
                particleBitmapAtlas.unload();
                // Make sure layer will render supported entities respectively
                target.sortChildren();
                target.unregisterUpdateHandler(timerHandler);
            }
        }));
        // Sorting right after attaching and registering lets the z-index take effect immediately.
        target.sortChildren();
    }

    /**
     * Emits stars from points on a circle of the given radius around (centerX, centerY), attached
     * to the sprite target at z-index z. The system and its atlas are removed after 2 s.
     */
    public void fineScheletro(float centerX, float centerY, float radius, final Sprite target, int z) {
        // No base path is set here, so star.png resolves against the base path last set on the
        // shared factory. Every other loading method here sets that path to gfx/particle/.
        BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "star.png", 0, 0);
        particleBitmapAtlas.load();
        final CircleOutlineParticleEmitter particleEmitter = new CircleOutlineParticleEmitter(
                centerX, centerY, radius);
        // Spawns 1 to 50 particles per second, capped at 160, with no expire initializer.
        // Particles accumulate until the 2 s timer, about 100 at 50/s, which is under the cap.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 1, 50, 160, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer(0.8039216f, 0.84313726f, 0.88235295f));

        particleSystem.addParticleInitializer(new VelocityParticleInitializer(0, 20, 60, -100));
        // Two fixed acceleration initializers are added one after the other, (-5, 4) and then (5,
        // -11).
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer(-5, 4));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer(5, -11));
        particleSystem.addParticleModifier(new ScaleParticleModifier(0, 5, 0.5f, 1));

        particleSystem.setZIndex(z);

        // Attach the particle system to the layer
        target.attachChild(particleSystem);

        // Set timer to remove particle system automatic
        target.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();
                // The atlas local is never reassigned, so the anonymous callback may capture it
                // even though it is not declared final.
                particleBitmapAtlas.unload();
                // Make sure layer will render supported entities respectively
                target.sortChildren();

                target.unregisterUpdateHandler(timerHandler);
            }
        }));

    }


    /**
     * Launches four bursts from the fixed points (30,460), (430,460), (30,30) and (430,30) on
     * scene. All four share one atlas, and each has its own 7 s removal timer.
     */
    public void nexus(final Scene scene, int z) {
        // Load graphics
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // A single atlas feeds all four systems; only the fourth system's timer unloads it.
        final BitmapTextureAtlas particleBitmapAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final TextureRegion particleTexture = BitmapTextureAtlasTextureRegionFactory.createFromAsset(particleBitmapAtlas, SceneManager.core, "particle_fire.png", 0, 0);
        particleBitmapAtlas.load();

        // Create one emitter in each corner
        final PointParticleEmitter particleEmitter = new PointParticleEmitter(30, 460);
        // Spawns 8 to 12 particles per second, capped at 200. With a 6.5 s life about 12 × 6.5 =
        // 78 are alive, under the cap.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, 8, 12, 200, particleTexture, SceneManager.core.getVertexBufferObjectManager());
        // Config sequentially based on out desired effect
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35, 45, 0, -10));
        // The two-argument form gives every particle the same acceleration, x 5 and y -11.
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5, -11));
        particleSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(1, 1, 0)); // YELLOW
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.5f, 2));
        // Between 2.5 and 5.5 s, red stays at 1, green stays at 1 and blue rises from 0 to 1, so
        // yellow turns white. At 4 s blue is 0.5.
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 1, 1, 1, 1, 0, 1));

        // Alpha fades from 1 to 0 between 2.5 and 6.5 s, reaching zero exactly at the 6.5 s
        // expiry.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1, 0));
        // Attach the particle system to the layer
        scene.attachChild(particleSystem);
        // Set timer to remove particle system automatic
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            // The 7 s delay comes 0.5 s after the first particles expire; particles spawned later
            // are removed together with the system.
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();
                // Unregisters only this handler; the other three timers keep running
                // independently.
                scene.unregisterUpdateHandler(timerHandler);
            }
        }));
        // The second corner mirrors the first in x, with negative x velocity and acceleration.
        final SpriteParticleSystem particleSystem1 = new SpriteParticleSystem(new PointParticleEmitter(430, 460), 8, 12, 200, particleTexture, SceneManager.core.getVertexBufferObjectManager());

        particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35, -45, 0, -10));
        particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5, -11));
        particleSystem1.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 1, 0)); // GREEN
        particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.5f, 2));
        // Red rises 0→1, green stays at 1 and blue rises 0→1, so green turns white.
        particleSystem1.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 0, 1, 1, 1, 0, 1));
        particleSystem1.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1, 0));
        // Attach the particle system to the layer
        scene.attachChild(particleSystem1);
        // Set timer to remove particle system automatic
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem1.detachSelf();
                scene.unregisterUpdateHandler(timerHandler);
            }
        }));
        // The third corner uses positive y velocity and acceleration instead of the first corner's
        // negative ones.
        final SpriteParticleSystem particleSystem3 = new SpriteParticleSystem(new PointParticleEmitter(30, 30), 8, 12, 200, particleTexture, SceneManager.core.getVertexBufferObjectManager());

        particleSystem3.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem3.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35, 45, 0, 10));
        particleSystem3.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5, 11));
        particleSystem3.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem3.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0, 1)); // BLUE
        particleSystem3.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem3.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.5f, 2));
        // Red and green rise 0→1 while blue stays at 1, so blue turns white.
        particleSystem3.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 0, 1, 0, 1, 1, 1));
        particleSystem3.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1, 0));
        // Attach the particle system to the layer
        scene.attachChild(particleSystem3);
        // Set timer to remove particle system automatic
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem3.detachSelf();
                scene.unregisterUpdateHandler(timerHandler);
            }
        }));
        // The fourth corner combines negative x with positive y.
        final SpriteParticleSystem particleSystem4 = new SpriteParticleSystem(new PointParticleEmitter(430, 30), 8, 12, 200, particleTexture, SceneManager.core.getVertexBufferObjectManager());

        particleSystem4.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // ADDITIVE BLEND
        particleSystem4.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35, -45, 0, 10));
        particleSystem4.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5, 11));
        particleSystem4.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        particleSystem4.addParticleInitializer(new ColorParticleInitializer<Sprite>(1, 0, 0)); // RED
        particleSystem4.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
        particleSystem4.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5, 0.5f, 2));
        // Red stays at 1 while green and blue rise 0→1, so red turns white.
        particleSystem4.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f, 5.5f, 1, 1, 0, 1, 0, 1));
        particleSystem4.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f, 6.5f, 1, 0));
        // Attach the particle system to the layer
        scene.attachChild(particleSystem4);
        // Set timer to remove particle system automatic
        scene.registerUpdateHandler(new TimerHandler(7, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem4.detachSelf();
                // The shared atlas is unloaded only here, after this corner's system is detached.
                // All four timers share the same 7 s delay, and the other three detach their
                // systems in their own callbacks.
                particleBitmapAtlas.unload();
                scene.unregisterUpdateHandler(timerHandler);
            }
        }));
    }

    /**
     * Attaches the given system to s, then after 4 s detaches it, re-sorts s and unregisters the
     * timer. AndEngine rejects attaching an entity that already has a parent, so the system passed
     * in must not yet be a child.
     */
    public void detach(final Scene s, final SpriteParticleSystem particleSystem) {
        s.attachChild(particleSystem);

        // Set timer to remove particle system automatic
        s.registerUpdateHandler(new TimerHandler(4, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                // Detach particleSystem from layer
                particleSystem.detachSelf();

                // Make sure layer will render supported entities respectively
                s.sortChildren();
                // Removes the spent timer from s's update handlers once the system is gone.
                s.unregisterUpdateHandler(timerHandler);

            }
        }));
    }

}
