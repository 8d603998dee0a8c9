/*
 * Runs a tilt puzzle scene: three planet sprites with Box2D bodies move under accelerometer-driven
 * gravity inside a walled 480 by 620 area and must come to rest against three matching container
 * bodies. load builds every sprite, texture and body, then installs a contact listener that
 * records in inserito which container each object touches. Each new contact calls checkFinito,
 * which compares that record with soluzione. Once all three match, the first door becomes
 * touchable, and sliding it open exposes the second door. Touching the second door advances the
 * level and calls unload, which releases the sensors, the physics world and the scene.
 */
package com.vallalor.gates.scene;

import android.hardware.SensorManager;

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

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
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

public class Scene29 implements IAccelerationListener, SaccaListener{
	
	/**
	 * Scene number, used both to register with SaccaSingleton and when advancing the level.
	 */
	private static int NUM_SCENA = 29;
	Sprite door1;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion,mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas, mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;
	Contact c1;
	FixtureDef wallFixtureDef;

	boolean[] contenitoreOK = new boolean [3];
	
	/**
	 * Resets finito so a reloaded scene starts unsolved; checkFinito acts only while finito is
	 * false.
	 */
	private void init(){
		finito = false;
	}
	
	
	Sprite[] aste = new Sprite[3];
	BitmapTextureAtlas[] asteTA = new BitmapTextureAtlas[3];
	ITextureRegion[] asteTR = new ITextureRegion[3];
	
	/**
	 * Frame for the four walls: origin x1,y1 with size with by heigh, so walls enclose 0..480
	 * horizontally and 0..620 vertically.
	 */
	int x1 = 0;
	int y1 = 0;
	int with = 480;
	int heigh = 620;
	int altezzaOstacolo = 50;
	int larghezzaOstacolo = 50;
	float velocitaRotazione = 1.5f;

	/**
	 * Top-left positions of the three asta sprites, paired by index with asta0.png to asta2.png.
	 */
	int[] xaste = new int[] {67 ,   220,   400}; 
	int[] yaste = new int[] {425,   270,   511};
	
	private PhysicsWorld mPhysicsWorld;

	private BitmapTextureAtlas[] contenitoriTA = new BitmapTextureAtlas[3];
	private ITextureRegion[] contenitoriTR = new ITextureRegion[3];
	Sprite[] contenitori = new Sprite[3];
	Body[] contenitoriBody = new Body[3];
	
	boolean finito = false;
	
	/**
	 * Top-left positions of the three container sprites, paired by index with contenitori.
	 */
	int[] xContenitori = new int[] {0,   150,   331};
	int[] yContenitori = new int[] {352, 194,   433};
	
	private BitmapTextureAtlas[] oggettiTA = new BitmapTextureAtlas[3];
	private ITextureRegion[] oggettiTR = new ITextureRegion[3];
	Sprite[] oggetti = new Sprite[3];
	/**
	 * For each object, the index of the container it currently touches, or -1 for none; written by
	 * the contact listener and read by checkFinito.
	 */
	int[] inserito = new int[3];
	/**
	 * Object i is solved only when it touches container i, so terra goes to 0, sole to 1 and giove
	 * to 2.
	 */
	int[] soluzione = new int[] {0,1,2};
	
	/**
	 * Each name selects both gfx/scene29/<name>.png and xml/<name>.xml, and its index pairs it
	 * with posizioneX and posizioneY.
	 */
	String[] nomeFile = new String[] {"terra","sole","giove"};
	int[] posizioneX = new int[] {300,150,250};
	int[] posizioneY = new int[] {450,450,450};

	/**
	 * Must run after mPhysicsWorld is created, because the loader attaches each object's body to
	 * that world; load calls it near the end for this reason.
	 */
	private void inserisciOggetti(){
		// The "gfx/" base plus the "scene29/" prefix below resolves each image to
		// gfx/scene29/<name>.png.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		for(int i=0;i<oggetti.length;i++){
			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");
			
			oggettiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.oggettiTA[i], SceneManager.core, "scene29/"+nomeFile[i]+".png", 0, 0);
	
			oggettiTA[i].load();
			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i], this.oggettiTR[i], SceneManager.core.getVertexBufferObjectManager());			
			scene.attachChild(oggetti[i]);
			oggetti[i].setZIndex(5);
			
			// Starting at -1 means no object counts as placed until a contact begins.
			inserito[i]=-1;

			try {
				loader.load(SceneManager.core.getApplicationContext(), mPhysicsWorld, nomeFile[i]+".xml", oggetti[i], true, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		}
		// Hands the object textures to SceneManager so they are unloaded together with this scene.
		SceneManager.unloadTexturesWith(scene, oggettiTA);
	}
	
	
	@Override
	public void load() {		
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene,this,NUM_SCENA);			

		
		// Sfondo dello scenario
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene29/");
		try {
			// The background is built as a standalone texture from the full asset path, so its
			// size comes from the image itself rather than from a fixed atlas.
			ITexture tex = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene29/bg.png");
				}
			});
			tex.load();
			SceneManager.unloadTexturesWith(scene, tex);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(tex);
			Sprite fondo = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(fondo);
			// Z-index 3 draws the background over both doors (2 and 1) once the children are
			// sorted.
			fondo.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}			


		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);								
		mDoor1TextureAtlas.load();

		
		door1 = new Sprite(120, 85, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent sceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only ACTION_DOWN is handled; other actions return false, so they are not
				// consumed.
				if (sceneTouchEvent.getAction()!= TouchEvent.ACTION_DOWN) return false;

				if (finito){
					SuoniSingleton.getInstance().playAperturaPorta();
					// The door slides left by its own width over 2 seconds; for a 200-pixel-wide
					// region, apMax = (480 - 200) / 2 - 5 = 135 and apMin = 135 - 200 = -65.
					float apMax = ((480.0f -  mDoor1TextureRegion.getWidth()) / 2) -5;
					float apMin = apMax  - mDoor1TextureRegion.getWidth();
					final MoveXModifier xModifier = new MoveXModifier(2, apMax, apMin);
					this.registerEntityModifier(xModifier);		   
					// Swapping touch areas makes door2 touchable and stops door1 from opening a
					// second time.
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
				}
				
				return true;
			}
		};
		
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		// Z-index 2 keeps door1 above door2 (z 1), so door1 hides door2 until it slides away.
		door1.setZIndex(2);

		
		
		for(int i=0;i<aste.length;i++){
			asteTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
			asteTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.asteTA[i], SceneManager.core, "asta"+i+".png", 0, 0);
			asteTA[i].load();
			aste[i] = new Sprite(xaste[i], yaste[i], this.asteTR[i], SceneManager.core.getVertexBufferObjectManager());
			aste[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(aste[i]);	
			aste[i].setZIndex(5);
		}
		
		// Initial gravity points down the screen at 9.80665 until the first accelerometer reading;
		// false disables body sleeping, so resting bodies still respond when gravity changes.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0,SensorManager.GRAVITY_EARTH), false);    
		VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core.getVertexBufferObjectManager();
		
		
		
		// Four 2-pixel static walls; the bottom wall sits at y 618 so it stays inside the 620
		// height.
		Rectangle wallbottom = new Rectangle(x1, y1  + heigh - 2, with, 2, vertexBufferObjectManager);
		Rectangle walltop = new Rectangle(x1, y1, with, 2, vertexBufferObjectManager);
		Rectangle wallleft = new Rectangle(x1, y1, 2, heigh, vertexBufferObjectManager);
		Rectangle wallright = new Rectangle(x1 + with, y1, 2, heigh, vertexBufferObjectManager);

		// Density 0, elasticity 0.5 and friction 0.5.
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, wallbottom, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, walltop, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, wallleft, BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, wallright, BodyDef.BodyType.StaticBody, wallFixtureDef);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene29/");

		// All three containers share lune.png and the lune.xml shape and differ only in position.
		for(int i=0;i<contenitori.length;i++){
			contenitoriTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
			contenitoriTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.contenitoriTA[i], SceneManager.core, "lune.png", 0, 0);
			contenitoriTA[i].load();
			contenitori[i] = new Sprite(xContenitori[i], yContenitori[i], this.contenitoriTR[i], SceneManager.core.getVertexBufferObjectManager());

			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");

			try {
				loader.load(SceneManager.core.getApplicationContext(), mPhysicsWorld, "lune.xml", contenitori[i], true, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			// Z-index 99 draws the containers above the objects and asta sprites (z 5).
			contenitori[i].setZIndex(99);	
			scene.sortChildren();
			scene.attachChild(contenitori[i]);
		}
	
		scene.attachChild(wallbottom);
		scene.attachChild(walltop);
		scene.attachChild(wallleft);
		scene.attachChild(wallright);
		// Registering the world as an update handler steps the simulation each frame; without this
		// step, no body would move.
		scene.registerUpdateHandler(mPhysicsWorld);	
		

		// Switches back to "gfx/" so that portanera2.png is read from there.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mdoor2TA);
		SceneManager.unloadTexturesWith(scene, asteTA);
		SceneManager.unloadTexturesWith(scene, contenitoriTA);
		door2 = new Sprite(130, 90, mdoor2TR, SceneManager.core.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent sceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (sceneTouchEvent.getAction()!= TouchEvent.ACTION_DOWN) return false;

				// Plays the footsteps sound, then hands off to nextLevel.
				SuoniSingleton.getInstance().playPassi();
				nextLevel();	
				return true;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		scene.sortChildren();

		// Accelerometer readings go to onAccelerationChanged, which needs mPhysicsWorld to exist
		// already.
		SceneManager.core.enableSensoriAcc(this);		
		inserisciOggetti();
		scene.sortChildren();
		
		mPhysicsWorld.setContactListener(new ContactListener() {

			@Override
			public void beginContact(Contact contact) {
				// Box2D gives no fixed order for the two fixtures, so both object-A/container-B
				// and the reverse are checked; for example, terra (i 0) meeting container 0 sets
				// inserito[0] to 0.
				for(int i=0;i<oggetti.length;i++){
					if(contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
						for(int  k=0;k<contenitori.length;k++){
							if(contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(contenitori[k])) {
										inserito[i]=k;
										checkFinito();
									}
							}
					}
					if(contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
						for(int  k=0;k<contenitori.length;k++){
							if(contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(contenitori[k])) {
										inserito[i]=k;
										checkFinito();
									}
							}
					}
				}
				
			}

			@Override
			public void endContact(Contact contact) {
				// Resets the entry to -1 when an object leaves any container, so inserito reflects
				// the latest begin or end event for that object.
				for(int i=0;i<oggetti.length;i++){
					if(contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
						for(int  k=0;k<contenitori.length;k++){
							if(contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(contenitori[k])) {
										inserito[i]=-1;
									}
							}
					}
					if(contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(oggetti[i])) {
						for(int  k=0;k<contenitori.length;k++){
							if(contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(contenitori[k])) {
										inserito[i]=-1;
									}
							}
					}
				}
				
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) { }

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {	}
		});


	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		SceneManager.core.disableSensoriAcc();
		// Unregistering first stops the scene from stepping the world before its disposal.
		scene.unregisterUpdateHandler(mPhysicsWorld);
		// The world is freed on the update thread, after any work it has queued there.
		final PhysicsWorld mondo = mPhysicsWorld;
		SceneManager.core.runOnUpdateThread(new Runnable() {
			public void run() {
				mondo.dispose();
			}
		});
		// The guard avoids disposing an already disposed scene.
		if(!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) { }

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// Sensor X and Y become the gravity vector directly, so tilting the device steers the
		// objects; the pooled vector is returned after use.
		final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX(), pAccelerationData.getY());
		mPhysicsWorld.setGravity(gravity);
		Vector2Pool.recycle(gravity);
	}

	/**
	 * Solved only if every entry matches; for example, inserito {0,1,-1} against soluzione {0,1,2}
	 * fails on the third entry.
	 */
	private void checkFinito(){
		boolean risolto=true;
		for(int i=0;i<inserito.length;i++){
			if(soluzione[i]!=inserito[i]) risolto=false;
		}
		// The finito guard makes the reward run once per load, and this is the only place where
		// door1 becomes touchable.
		if(risolto && !finito){
			SuoniSingleton.getInstance().playCampanelle();
			finito=true;
			scene.registerTouchArea(door1);
			
			for(int i=0;i<oggetti.length;i++){
				oggetti[i].registerEntityModifier(new FadeOutModifier(3f));
			}
			
		}
	}
	
	/**
	 * Passes NUM_SCENA to SceneManager.loadScene and Utility.setNextLevel before unload releases
	 * this scene's resources.
	 */
	private void nextLevel() {		
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);		
		unload();
	}

}
