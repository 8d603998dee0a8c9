/*
 * Runs one level of a tilt puzzle on AndEngine with Box2D. load builds a walled 480 by 620 physics
 * world, four kinematic holes in the corners, a pair of doors and five loose objects whose bodies
 * come from XML shapes, and each accelerometer reading replaces gravity. When an object stops
 * touching a hole, the end-contact listener records that hole in inserito and queues the object's
 * removal on the update thread, after which checkFinito compares inserito with soluzione. A full
 * correct set removes the holes and makes door1 touchable, a full wrong set respawns the objects,
 * and door1 then door2 lead to nextLevel, which unloads everything.
 */
package com.vallalor.gates.scene;

import android.hardware.SensorManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.vallalor.gates.common.ParticlesSingleton;
import com.vallalor.gates.common.PhysicsEditorLoader;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

/**
 * load must run before run or unload, since both use the scene and world it creates; the
 * acceleration callbacks steer gravity once load enables the sensors.
 */
public class Scene28 implements IAccelerationListener, SaccaListener {

	/**
	 * Scene number passed to SaccaSingleton in load and, on exit, to SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 28;
	private ITextureRegion mBackgroundTextureRegion;
	/**
	 * Created in load and disposed by unload; onAccelerationChanged and the contact listener
	 * expect it to be live between those two calls.
	 */
	private PhysicsWorld mPhysicsWorld;
	private Scene scene;
	
	private BitmapTextureAtlas mDoor1TextureAtlas;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mdoor2TA;
    private ITextureRegion mdoor2TR;
    private Sprite door1;
    private Sprite door2;
    
    FixtureDef wallFixtureDef;
    
    /**
     * x1,y1 is the corner of the wall box and with by heigh its size, which puts the strips at x 0
     * and 480 and at y 0 and 618.
     */
    int x1 = 0;
	int y1 = 0;
	int with = 480;
	int heigh = 620;
	/**
	 * Vertical force applied to each object at spawn, indexed like nomeFile; object 0 gets 0, so
	 * it gets no push.
	 */
	float forze[] = {0,0.5f,1,0.8f,1};
	int altezzaOstacolo = 50;
	int larghezzaOstacolo = 50;
	
	private BitmapTextureAtlas lunaTA;
	private ITextureRegion lunaTR;
	private BitmapTextureAtlas soleTA;
	private ITextureRegion soleTR;
	private BitmapTextureAtlas bucaTA;
	private ITextureRegion bucaTR;
	private BitmapTextureAtlas armTA;
	private ITextureRegion armTR;
	
	/**
	 * Hole corners, paired by index with yBuche: (0,0), (370,0), (0,480) and (400,480); the
	 * explosion position is also derived from these.
	 */
	int xBuche[] = {0, 370, 0, 400};
	int yBuche[] = {0, 0, 480, 480};
	/**
	 * Angular impulse given to every object at spawn, so each one starts spinning.
	 */
	float velocitaRotazione = 1.5f;
	Sprite buche[] = new Sprite[4];
	Body bucheBody[] = new Body[4];
	
	/**
	 * Set only by checkFinito once the solution is met; door1's touch handler does nothing until
	 * then.
	 */
	boolean finito = false;
	
    Contact c1;
	private void init() {
		finito = false;
	}
	private BitmapTextureAtlas[] oggettiTA = new BitmapTextureAtlas[5];
	private ITextureRegion[] oggettiTR = new ITextureRegion[5];
	Sprite oggetti[] = new Sprite[5];
	/**
	 * Hole index each object ended in, or -1 while it is still loose; inserisciOggetti resets all
	 * five to -1.
	 */
	int[] inserito = new int[5];
	/**
	 * Hole required for each object: object 0 in hole 0, objects 1 and 2 in hole 3, objects 3 and
	 * 4 in hole 2; hole 1 takes none.
	 */
	int[] soluzione = new int[] { 0, 3, 3, 2, 2 };
	/**
	 * File stem of each object's image under gfx/scene28/ and of its shape under xml/; the spawn
	 * position comes from the two arrays below at the same index.
	 */
	String[] nomeFile = new String[] { "stella", "teschio","osso","spada","scudo2" };
	int[] posizioneX = new int[] { 150, 350,300,270,250 };
	int[] posizioneY = new int[] { 150, 150, 200,200,250 };

	/**
	 * Spawns all five objects, both from load and from checkFinito when a full set is wrong; by
	 * the time of a restart, every sprite of the previous round has been detached and its body
	 * destroyed.
	 */
	private void inserisciOggetti() {
		// The factory's base path is static and load changes it, so it is set again here for
		// restarts.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		for (int i = 0; i < oggetti.length; i++) {
			// A fresh loader for each object, so getBodies().get(0) below is this object's body
			// only.
			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");

			oggettiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(oggettiTA[i], SceneManager.core, "scene28/"+ nomeFile[i] + ".png", 0, 0);
			oggettiTA[i].load();
				
			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i], oggettiTR[i], SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setZIndex(6);
			scene.attachChild(oggetti[i]);
			// Marks the object as loose before its body exists, so a later contact with the new
			// body can overwrite it.
			inserito[i] = -1;
			try {
				// On IOException the sprite stays attached with no body, and no contact can ever
				// record it.
				loader.load(SceneManager.core.getApplicationContext(), mPhysicsWorld, nomeFile[i] + ".xml", oggetti[i], true, true);
				loader.getBodies().get(0).applyAngularImpulse(velocitaRotazione, true);
				// Pushes with forze[i] at the spawn point.
				loader.getBodies().get(0).applyForce(0, forze[i], posizioneX[i], posizioneY[i], true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SceneManager.unloadTexturesWith(scene, oggettiTA);
	}
	
	@Override
	public void load() {
		init();

		this.scene = new Scene();

		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene28/");
		try {
			// The background is read straight from the asset stream as a single texture; if
			// opening it fails, the level runs without one.
			final ITexture texture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene28/bg.png");
				}
			});
			texture.load();
			SceneManager.unloadTexturesWith(this.scene, texture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(texture);
			Sprite temp = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(temp);
			temp.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		
		// Touchable only after checkFinito registers it. A down touch once finito is set plays a
		// sound, slides the door left by its own width and hands the touch area over to door2.
		this.door1 = new Sprite(130.0f, 180, this.mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) {
					// Events other than a down touch are passed on; down touches are always
					// consumed, even before finito.
					return false;
				} else {
					if(finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						// The start x centres the region in the 480-wide screen, minus 5. A
						// 220-pixel region gives (480-220)/2-5 = 125, and the door moves to
						// 125-220 = -95 over two seconds.
						final float newDoorPositionX = (480-mDoor1TextureRegion.getWidth())/2-5;
						this.registerEntityModifier(new MoveXModifier(2.0f, newDoorPositionX, newDoorPositionX-mDoor1TextureRegion.getWidth()));
						scene.registerTouchArea(door2);
						// Unregistering door1 keeps a second tap from restarting the slide.
						scene.unregisterTouchArea(door1);
					}
				}
				return true;
			}
		};
		
		// Standard alpha blending, so the door's transparent pixels show what is behind it.
		this.door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(this.door1);
		this.door1.setZIndex(2);

		// Starts with downward gravity of SensorManager.GRAVITY_EARTH until the first
		// accelerometer reading replaces it; false turns off sleeping, so bodies keep reacting to
		// every change of tilt.
		this.mPhysicsWorld = new PhysicsWorld(new Vector2(0, SensorManager.GRAVITY_EARTH), false);

		final VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core.getVertexBufferObjectManager();
		// Four 2-pixel strips enclose the play area: two 480 wide at y 618 and y 0, and two 620
		// tall at x 0 and x 480.
		final Rectangle pianoTop = new Rectangle(x1, y1 + heigh - 2, with, 2, vertexBufferObjectManager);
		final Rectangle pianoBottom = new Rectangle(x1, y1, with, 2, vertexBufferObjectManager);
		final Rectangle pianoLeft = new Rectangle(x1, y1, 2, heigh, vertexBufferObjectManager);
		final Rectangle pianoRight = new Rectangle(x1 + with, y1, 2, heigh, vertexBufferObjectManager);

		// Density 0, elasticity 0.5 and friction 0.5, shared by the walls and the holes.
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, pianoTop, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, pianoBottom, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, pianoLeft, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, pianoRight, BodyType.StaticBody, wallFixtureDef);
		
		lunaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		lunaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(lunaTA, SceneManager.core, "moon.png", 0, 0);
		lunaTA.load();
		
		soleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		soleTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(soleTA,SceneManager.core, "sun.png", 0, 0);
		soleTA.load();
		
		bucaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		bucaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bucaTA,SceneManager.core, "massoTeschio.png", 0, 0);
		bucaTA.load();
		
		armTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		armTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(armTA,SceneManager.core, "armature.png", 0, 0);
		armTA.load();
		
		// Each index gets its own texture: 0 moon.png, 1 sun.png, 2 armature.png, 3
		// massoTeschio.png. The if chain must cover every index, because the body below reads
		// buche[i].
		for (int i = 0; i < buche.length; i++) {
			if (i == 0)
				buche[0] = new Sprite(x1 + xBuche[i], y1 + yBuche[i], lunaTR, SceneManager.core.getVertexBufferObjectManager());
			if (i == 1)
				buche[1] = new Sprite(x1 + xBuche[i], y1 + yBuche[i], soleTR, SceneManager.core.getVertexBufferObjectManager());

			if (i == 2)
				buche[2] = new Sprite(x1 + xBuche[i], y1 + yBuche[i], armTR, SceneManager.core.getVertexBufferObjectManager());
			if (i == 3)
				buche[3] = new Sprite(x1 + xBuche[i], y1 + yBuche[i], bucaTR, SceneManager.core.getVertexBufferObjectManager());
			// Kinematic, so gravity and impacts never move a hole, yet objects still collide with
			// it and trigger the end-contact check.
			bucheBody[i] = PhysicsFactory.createBoxBody(mPhysicsWorld, buche[i], BodyType.KinematicBody, wallFixtureDef);
			this.scene.attachChild(buche[i]);
			buche[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			buche[i].setZIndex(5);
			// This connector is what findBodyByShape and findPhysicsConnectorByShape use to map a
			// hole sprite to its body in the contact listener and in checkFinito.
			this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(buche[i],bucheBody[i], true, true));
		}
		
		this.scene.attachChild(pianoTop);
		this.scene.attachChild(pianoBottom);
		this.scene.attachChild(pianoLeft);
		this.scene.attachChild(pianoRight);

		// Registering the world as an update handler is what steps the simulation each frame;
		// unload removes it before freeing the world.
		this.scene.registerUpdateHandler(this.mPhysicsWorld);

		/* load porte */
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA,SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(this.scene, this.mDoor1TextureAtlas, lunaTA, soleTA, bucaTA, armTA, mdoor2TA);

		// Touchable only after door1 has slid away; a down touch plays footsteps and leaves for
		// the next level.
		this.door2 = new Sprite(140.0f, 180, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) {
					return false;
				} else {
					SuoniSingleton.getInstance().playPassi();
					Scene28.this.nextLevel();
				}
				return true;
			}
		};
		this.door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(1);

		this.scene.attachChild(this.door2);

		// Applies the z-indexes set so far (door2 1, door1 2, background 3, holes 5). Objects are
		// attached after this, at the end of the child list, which matches their z-index of 6.
		this.scene.sortChildren();

		// From here onAccelerationChanged may run, so the world must already exist.
		SceneManager.core.enableSensoriAcc(this);
		
		inserisciOggetti();
		
		// Box2D locks the world during a step, so the callbacks only match bodies and defer all
		// body removal to the update thread.
		mPhysicsWorld.setContactListener(new ContactListener() {

            @Override
            public void endContact(Contact contact) {
            	// Each object is checked against every hole in both fixture orders, since Box2D
            	// does not fix which body is A. A match plays the sound at once, even when the
            	// queued work later finds nothing to do.
            	for (int i = 0; i < oggetti.length; i++) {

                    if ( contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
                    	
                        for (int u = 0; u < buche.length; u++) {

                            if ( contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(buche[u])) {
                            	SuoniSingleton.getInstance().playIngoia();
                            	// The indices are copied into finals for the runnable, and oggetto
                            	// holds this round's sprite, so a respawn before the runnable runs
                            	// leaves it with no connector.
                            	final int indice = i;
                            	final int indice2 = u;
                            	final Sprite oggetto = oggetti[i];
                                SceneManager.core.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	
                                    	try {
                                    		// The sprite is the one that ended the contact: a
                                    		// second callback for an object already removed, or
                                    		// since replaced by a restart, finds no connector and
                                    		// does nothing.
                                    		PhysicsConnector facePhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(oggetto);

                                    		if (facePhysicsConnector != null) {
                                    			// The hole is recorded before checkFinito reads
                                    			// inserito.
                                    			inserito[indice] = indice2;
                                    			mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
                                    			
                                    			int xEsplosione;
                                    			
                                    			// Holes 0 and 2 sit at x 0, so the burst moves 80 to
                                    			// the right: hole 2 gives (80, 480), while hole 3
                                    			// stays at (400, 480).
                                    			if(indice2 == 0 || indice2 == 2)
                                    				xEsplosione = xBuche[indice2]+80;
                                    			else
                                    				xEsplosione = xBuche[indice2];
                                    			
                                    			ParticlesSingleton.getInstance().createExplosion(xEsplosione,yBuche[indice2],buche[indice2].getParent(),99);

                                    			// The connector was unregistered first, so nothing
                                    			// syncs the sprite to the destroyed body; detaching
                                    			// then takes the object off screen.
                                    			mPhysicsWorld.destroyBody(facePhysicsConnector.getBody());
                                    			scene.detachChild(oggetto);

                                    			// Pulses the hole to 1.2 times its size and back
                                    			// over one second.
                                    			buche[indice2].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.5f, 1f, 1.2f),new ScaleModifier(0.5f, 1.2f, 1f)));
                                    			// Runs after inserito is updated, so the last
                                    			// placement either finishes the level or respawns
                                    			// the set within this same runnable.
                                    			checkFinito();
                                    		}
                                    	} catch (NullPointerException e) {
                    						e.printStackTrace();
                    					}
                                    }
                                });
                            }
                        }
                        

                    }
                    if ( contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
                    	
                        for (int u = 0; u < buche.length; u++) {

                            if ( contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(buche[u])) {
                            	SuoniSingleton.getInstance().playIngoia();
                            	final int indice = i;
                            	final int indice2 = u;
                            	final Sprite oggetto = oggetti[i];
                                SceneManager.core.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	
                                    	try {
                                    		// Mirror of the branch above with the fixtures
                                    		// swapped.
                                    		PhysicsConnector facePhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(oggetto);

                                    		if (facePhysicsConnector != null) {
                                    			inserito[indice] = indice2;
                                    			mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
                                    			
                                    			int xEsplosione;
                                    			
                                    			if(indice2 == 0 || indice2 == 2)
                                    				xEsplosione = xBuche[indice2]+80;
                                    			else
                                    				xEsplosione = xBuche[indice2];
                                    			
                                    			ParticlesSingleton.getInstance().createExplosion(xEsplosione,yBuche[indice2],buche[indice2].getParent(),99);

                                    			mPhysicsWorld.destroyBody(facePhysicsConnector.getBody());
                                    			scene.detachChild(oggetto);

                                    			buche[indice2].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.5f, 1f, 1.2f),new ScaleModifier(0.5f, 1.2f, 1f)));
                                    			checkFinito();
                                    		}
                                    	} catch (NullPointerException e) {
                    						e.printStackTrace();
                    					}
                                    }
                                });
                            }
                        }
                        

                    }
                }
            	
                

            }

            // Only the end of a contact counts as an object entering a hole; the other callbacks
            // are left empty.
            @Override
            public void beginContact(Contact contact) {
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
		SceneManager.core.disableSensoriAcc();
		scene.unregisterUpdateHandler(mPhysicsWorld);
		// The world is freed on the update thread, after any work it has queued there.
		final PhysicsWorld mondo = mPhysicsWorld;
		SceneManager.core.runOnUpdateThread(new Runnable() {
			public void run() {
				mondo.dispose();
			}
		});
		// Guarded so that a second unload does not dispose the scene twice.
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX(), pAccelerationData.getY());
		mPhysicsWorld.setGravity(gravity);
		Vector2Pool.recycle(gravity);
	}

	/**
	 * check stays true only if every entry equals soluzione, which also requires every object to
	 * be placed, since loose ones hold -1 and no solution entry is -1. For example, inserito
	 * {0,3,3,2,1} fails at index 4 with all five placed, so the objects respawn.
	 */
	private void checkFinito() {
		boolean check = true;
		int inseriti = 0;
		for (int i = 0; i < inserito.length; i++) {
			if (soluzione[i]!=inserito[i]) 
				check = false;
			if (inserito[i] != -1)
				inseriti++;
		}
		if (check) {
			SuoniSingleton.getInstance().playCampanelle();
			for (int u=0;u<buche.length;u++){
				// Each hole's connector is removed before its body is destroyed, and then its
				// sprite is detached.
				PhysicsConnector facePhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(buche[u]);
				mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				mPhysicsWorld.destroyBody(bucheBody[u]);
				finito = true;
				scene.detachChild(buche[u]);
			}
			// Only from here on can door1 be touched.
			scene.registerTouchArea(door1);
		} else if (inseriti==inserito.length) {
			// every object placed but the combination is wrong: start over
			inserisciOggetti();
		}
	}

	/**
	 * Called from door2's touch handler: passes this scene's number to SceneManager.loadScene and
	 * Utility.setNextLevel, then unloads the sensors, world and scene.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		this.unload();
	}

}
