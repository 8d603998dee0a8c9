/*
 * Runs a compass puzzle scene: the device heading, read from the accelerometer and magnetometer
 * and corrected by the magnetic declination at the current location, must point NE, SE, N and S in
 * turn while the matching arrow is tapped. load builds the sprites and, on the UI thread,
 * registers the sensor and GPS listeners. onSensorChanged turns each reading into a bearing,
 * rotates the bussola sprite and stores the direction text that changeState compares on every tap.
 * A correct tap lights an arrow and advances finito, while a wrong one clears all four; at four,
 * checkFinish makes door1 tappable, door1 slides away to expose door2, and tapping door2 loads the
 * next level.
 */
package com.vallalor.gates.scene;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.vallalor.gates.common.GlobalData;
import com.vallalor.gates.common.LowPassFilter;
import com.vallalor.gates.common.SaccaListener;
import com.vallalor.gates.common.SaccaSingleton;
import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.common.SuoniSingleton;
import com.vallalor.gates.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene16 implements IOnAreaTouchListener, SensorEventListener, LocationListener, SaccaListener {

	/**
	 * Scene number passed to the inventory setup, to SceneManager.loadScene and to
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 16;

	private Scene scene;

	// ===================================
	// BACKGROUND
	private ITextureRegion mBackgroundTextureRegion;

	// ===================================

	// APRE PORTA

	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	
	private Sprite door2;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;

	private Sprite bussola;
	private BitmapTextureAtlas mBussolaTextureAtlas;
	private ITextureRegion mBussolaTextureRegion;

	// DI RIFERIMENTO ALLA BUSSOLA NORD
	private Sprite compassN;
	private BitmapTextureAtlas compassTA;
	private ITextureRegion compassTR;

	//   TILED DIREZIONI
	private BitmapTextureAtlas nTA;
	/**
	 * The four tiled regions below are cut from the same n.png at the same spot in nTA, two tiles
	 * in one row; tile 0 is shown at start and after a reset, and tile 1 once changeState accepts
	 * the arrow.
	 */
	private TiledTextureRegion nTR;
	AnimatedSprite n;

	private TiledTextureRegion neTR;
	AnimatedSprite ne;

	private TiledTextureRegion seTR;
	AnimatedSprite se;

	private TiledTextureRegion sTR;
	AnimatedSprite s;

	// =======

	boolean mostrata = false;

	// durata visione simboli, se pulsanti
	int durataTimer = 2000;
	public CountDownTimer tempo = null;

	// utilizzato per i conteggi nel caso di tempo o pulsanti
	int finito = 0;

	// pulsanti
	Rectangle[] bottoni = new Rectangle[numeroTotaleBottoni];
	/**
	 * Number of arrows that must be accepted; checkFinish compares finito with it.
	 */
	private static int numeroTotaleBottoni = 4;

	// SE CASO SI VINCE O SI PERDE
	boolean corretto = false;
	/**
	 * Direction text of the latest bearing from dirText; it starts empty, so no arrow can match
	 * before the first sensor reading.
	 */
	private String direzione = "";

	// PER CASO BUSSOLA
	private Sprite compassNE;

	// PER CASO BUSSOLA
	private Sprite compassSE;

	// PER CASO BUSSOLA
	private Sprite compassS;

	// PER CASO BUSSOLA
	private static final int MIN_TIME = 1000 * 30;
	/**
	 * Together with MIN_TIME (30 seconds in milliseconds), the minimum time and distance in metres
	 * between the GPS updates requested in load.
	 */
	private static final int MIN_DISTANCE = 10;

	// direzioni da indicare, in ordine
	private String[] direzioniCorrette = { "NE", "SE", "N", "S" };

	/**
	 * Resets the puzzle progress so each load starts with no arrow accepted.
	 */
	private void init() {

		finito = 0;
		mostrata = false;

	}

	@Override
	public void load() {

		init();

		scene = new Scene();
		// inizializzo inventario
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// TEXTURE DI SFONDO
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene16/");
		// The background is loaded as a whole texture from the asset stream; if the file cannot be
		// opened, the scene is built without it.
		try {
			ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene16/bg.png");
				}
			});
			mBackgroundTexture.load();
			SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);

			Sprite backgroundImage = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundImage);
			backgroundImage.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// SPRITES PORTA
		// door 1 (porta normale)
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Resolved against the base path gfx/scene16/ set above; the base path is switched to gfx/
		// only before portanera2.png, so the order of these calls decides which folder each asset
		// comes from.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		this.mDoor1TextureAtlas.load();

		mBussolaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mBussolaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBussolaTextureAtlas, SceneManager.core, "bussola.png", 0, 0);
		this.mBussolaTextureAtlas.load();

		// SPRITE DI RIFERIMENTO ALLE DIREZIONI
		this.compassTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		compassTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.compassTA, SceneManager.core, "compass.png", 0, 0);
		compassTA.load();

		// NORD TILED
		this.nTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		nTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		nTA.load();
		// Each arrow is drawn at z 4 over its reference compass sprite at z 3, offset by 25 and 15
		// pixels; here n sits over compassN.
		n = new AnimatedSprite(365, 150, this.nTR, SceneManager.core.getVertexBufferObjectManager());
		n.setZIndex(4);
		// Registering the arrow as a touch area is what lets its taps reach onAreaTouched and then
		// changeState.
		scene.registerTouchArea(n);
		scene.attachChild(n);
		// reference sprite
		compassN = new Sprite(340, 135, this.compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassN.setZIndex(3);
		scene.attachChild(compassN);

		// NORDO-EST TILED
		neTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		ne = new AnimatedSprite(20, 350, this.neTR, SceneManager.core.getVertexBufferObjectManager());
		ne.setZIndex(4);
		// Rotated 45 degrees from the north arrow; se uses 135 and s uses 180, so each arrow
		// points to its own direction.
		ne.setRotation(45);
		scene.registerTouchArea(ne);
		scene.attachChild(ne);
		// reference sprite
		compassNE = new Sprite(0, 335, this.compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassNE.setZIndex(3);
		scene.attachChild(compassNE);

		// SUD-EST TILED
		seTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		se = new AnimatedSprite(20, 150, this.seTR, SceneManager.core.getVertexBufferObjectManager());
		se.setZIndex(4);
		se.setRotation(135);
		scene.registerTouchArea(se);
		scene.attachChild(se);
		// reference sprite
		compassSE = new Sprite(0, 135, this.compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassSE.setZIndex(3);
		scene.attachChild(compassSE);

		// SUD TILED
		sTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		s = new AnimatedSprite(365, 350, this.sTR, SceneManager.core.getVertexBufferObjectManager());
		s.setZIndex(4);
		s.setRotation(180);
		scene.registerTouchArea(s);
		scene.attachChild(s);
		// reference sprite
		compassS = new Sprite(340, 335, this.compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassS.setZIndex(3);
		scene.attachChild(compassS);

		// SPRITES PORTA
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// porta2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		this.mDoor2TextureAtlas.load();
		// Hands all the atlases loaded by this method to SceneManager together with this scene.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mBussolaTextureAtlas, compassTA, nTA, mDoor2TextureAtlas);
		door2 = new Sprite(170, 200, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		// door2 is scaled to 0.7 and sits at z 1, behind door1 at z 2, so it shows once door1 has
		// slid away.
		door2.setScale(0.7f);
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// door1 is not registered as a touch area here; checkFinish does that once the puzzle is
		// solved.
		door1 = new Sprite(172, 205, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		bussola = new Sprite(198, 30, mBussolaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		bussola.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bussola);
		bussola.setZIndex(10);
		
		// Applies the z indices set above; without the sort, children draw in the order they were
		// attached.
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);

		// Sensor and location setup runs on the Android UI thread, and the callbacks it registers
		// fill the static fields that onSensorChanged reads.
		SceneManager.core.runOnUiThread(new Runnable()

		{
			public void run() {
				try {
					// ***************************************************
					sensorMgr = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);

					// Takes the first sensor of each type; if a type is missing, its field keeps
					// its previous value.
					sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if (sensors.size() > 0) {
						sensorGrav = sensors.get(0);
					}

					sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if (sensors.size() > 0) {
						sensorMag = sensors.get(0);
					}

					sensorMgr.registerListener(Scene16.this, sensorGrav, SensorManager.SENSOR_DELAY_NORMAL);

					sensorMgr.registerListener(Scene16.this, sensorMag, SensorManager.SENSOR_DELAY_NORMAL);
					// ***************************************************
					locationMgr = (LocationManager) SceneManager.core.getSystemService(Context.LOCATION_SERVICE);
					try {
						locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, Scene16.this);
					} catch (Exception e) {
						// Without the location permission or a GPS provider the sensors stay on, and
						// the fallback location below is used.
						e.printStackTrace();
					}

					// posizione di riserva se nessun provider ne ha una
					Location fallback;
					try {
						// The fallback is used when neither provider has a last known location or
						// the lookup throws; its altitude is set because GeomagneticField takes
						// one.
						fallback = new Location("ATL");
						fallback.setLatitude(39.931261);
						fallback.setLongitude(-75.051267);
						fallback.setAltitude(1.0);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					Location gps;
					Location net;
					try {
						// GPS is preferred over the network provider, and the chosen location is
						// passed to onLocationChanged, so gmf exists before the first GPS update
						// arrives.
						gps = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						net = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (gps != null) {
							currentLocation = gps;
						} else if (net != null) {
							currentLocation = net;
						} else {
							currentLocation = fallback;
						}

					} catch (Exception e) {
						currentLocation = fallback;
					}
					try {
						onLocationChanged(currentLocation);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// ***************************************************

				} catch (Exception e) {
					// If any step above throws, both sensor listeners and the location updates are
					// removed and the handles cleared, so the bearing is no longer updated.
					try {
						if (sensorMgr != null) {
							sensorMgr.unregisterListener(Scene16.this, sensorGrav);
							sensorMgr.unregisterListener(Scene16.this, sensorMag);
							sensorMgr = null;
						}

						if (locationMgr != null) {
							locationMgr.removeUpdates(Scene16.this);
							locationMgr = null;
						}
					} catch (Exception ec) {
						ec.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public Scene run() {
		// Returns the scene built by load, which is null if load has not run.
		return scene;
	}

	@Override
	public void unload() {
		// Each release sits in its own try, so one failing call does not skip the ones after it;
		// the handles are static, so clearing them affects every instance.
		try {
			sensorMgr.unregisterListener(this, sensorGrav);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			try {
				sensorMgr.unregisterListener(this, sensorMag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sensorMgr = null;
			try {
				locationMgr.removeUpdates(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			locationMgr = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Disposes the scene only once, since unload can be reached from nextLevel as well as from
		// outside.
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// Only the press reacts; move and release events fall through and return false.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// ===========================================================
			// APERTURA PORTA
			if (pTouchArea == door1 && corretto) {

				SuoniSingleton.getInstance().playAperturaPorta();

				// Centres the door on a 480-wide screen, then slides it left by its own width; for
				// a region 200 wide, finalX is 140, startX 135 and endX -65.
				final float finalX = (480 - this.mDoor1TextureRegion.getWidth()) / 2;
				final float startX = (finalX - 5);
				final float endX = (startX - this.mDoor1TextureRegion.getWidth());

				// The door waits 1 second and then moves over 2 seconds.
				door1.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1), new MoveXModifier(2, startX, endX)));
				// door2 becomes tappable only now, and door1 is unregistered so a second tap
				// cannot restart the slide.
				scene.registerTouchArea(door2);
				this.scene.unregisterTouchArea(door1);

			}
			// SE E' STATO PREMUTO CURSORE DELLA PORTA NUOVA ==============
			if (pTouchArea == door2 && corretto) {
				// This branch is reachable only after door1 has opened, because door2 is
				// registered there.
				SuoniSingleton.getInstance().playPassi();
				
				nextLevel();

			} else {
				// Every other press, including a door1 tap or a door2 tap, goes to changeState;
				// areas that are not arrows match none of its branches and only re-run
				// checkFinish.
				changeState(pTouchArea);
			}
		}

		// Returning false leaves the event unconsumed.
		return false;
	}

	// ============================================================================================================================
	// GESTIONE BUSSOLA

	// GESTISCE LA VARIAZIONE DEI DIVERSI SENSORI , NEL CASO DI PUNTI CARDINALI
	// PER IL FILTRO
	private final static AtomicBoolean computing = new AtomicBoolean(false);
	/**
	 * Last filtered accelerometer and magnetometer readings; they are static, so they carry over
	 * between instances and each new reading is filtered against them.
	 */
	private final static float[] grav = new float[3];
	private final static float[] mag = new float[3];
	private final static float[] rotation = new float[9];
	private final static float[] orientation = new float[3];
	private static float[] smoothed = new float[3];

	// PER LA BUSSOLA
	private static SensorManager sensorMgr = null;
	private static List<Sensor> sensors = null;
	private static Sensor sensorGrav = null;
	private static Sensor sensorMag = null;
	private static LocationManager locationMgr = null;
	private static Location currentLocation = null;
	private static GeomagneticField gmf = null;
	/**
	 * Latest bearing in degrees from north, after declination and wrap into the positive range.
	 */
	private static double floatBearing = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {

		// A reading that arrives while another is still being processed is dropped instead of
		// waiting.
		if (!computing.compareAndSet(false, true))
			return;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The filtered values are copied into grav so the next call filters against them.
			smoothed = LowPassFilter.filter(event.values, grav);
			grav[0] = smoothed[0];
			grav[1] = smoothed[1];
			grav[2] = smoothed[2];

		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			smoothed = LowPassFilter.filter(event.values, mag);
			mag[0] = smoothed[0];
			mag[1] = smoothed[1];
			mag[2] = smoothed[2];

		}

		// Builds the rotation matrix from both vectors; no inclination matrix is requested.
		SensorManager.getRotationMatrix(rotation, null, grav, mag);

		SensorManager.getOrientation(rotation, orientation);

		// orientation[0] is the azimuth in radians, from -π to π.
		floatBearing = orientation[0];

		floatBearing = Math.toDegrees(floatBearing);

		if (gmf != null) {
			// Adds the local declination to turn the magnetic heading into a true one; without a
			// location, gmf is null and the magnetic heading is used as is.
			floatBearing += gmf.getDeclination();
		}

		if (floatBearing < 0) {
			// Example: azimuth -0.5 rad gives -28.6°, declination -12 gives -40.6, and adding 360
			// gives 319.4, stored as 319, which dirText maps to NW.
			floatBearing += 360;
		}

		GlobalData.setBearing((int) floatBearing);
		// The flag is released before the sprite and text updates, so the next reading can start
		// while they run.
		computing.set(false);

		// The needle turns opposite to the heading, so it keeps pointing north as the device
		// turns.
		bussola.setRotation(-GlobalData.getBearing());

		direzione = dirText(GlobalData.getBearing());

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Accuracy changes cause no action for either sensor type.
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			break;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		// A null location throws; the call in load is wrapped in a try, so this only prints a
		// stack trace there.
		if (location == null)
			throw new NullPointerException();

		currentLocation = location;

		// The field model uses the location's latitude, longitude and altitude at the current
		// time, and supplies the declination used in onSensorChanged.
		gmf = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(), (float) currentLocation.getAltitude(), System.currentTimeMillis());

	}

	/**
	 * Provider state changes cause no action.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// ****************************************************************

	private void changeState(ITouchArea pTouchArea) {

		// GESTIONE NORDEST

		if (pTouchArea == ne) {

			// An arrow that is already lit ignores further taps and returns before checkFinish.
			if (ne.getCurrentTileIndex() == 1)
				return;

			// Example: with finito 0 and a heading of 50°, dirText gives index 2, "NE", so tapping
			// ne lights it and finito becomes 1; the same tap while facing east resets everything.
			if (direzione.equals(direzioniCorrette[0]) && finito == 0) {
				ne.setCurrentTileIndex(1);
				this.scene.sortChildren();
				finito++;
				SuoniSingleton.getInstance().playFreccia();
			} else {
				// A tap in the wrong order or the wrong direction clears all progress, not just
				// this arrow.
				resetButton();
			}
		}

		// SE SUDEST
		if (pTouchArea == se) {

			if (se.getCurrentTileIndex() == 1)
				return;

			if (direzione.equals(direzioniCorrette[1]) && finito == 1) {
				se.setCurrentTileIndex(1);
				this.scene.sortChildren();
				finito++;
				SuoniSingleton.getInstance().playFreccia();
			} else {
				resetButton();
			}
		}

		// SE NORD
		if (pTouchArea == n) {

			if (n.getCurrentTileIndex() == 1)
				return;

			if (direzione.equals(direzioniCorrette[2]) && finito == 2) {
				n.setCurrentTileIndex(1);
				this.scene.sortChildren();
				finito++;
				SuoniSingleton.getInstance().playFreccia();
			} else {
				resetButton();
			}
		}

		// SE SUD
		if (pTouchArea == s) {

			if (s.getCurrentTileIndex() == 1)
				return;

			if (direzione.equals(direzioniCorrette[3]) && finito == 3) {
				s.setCurrentTileIndex(1);
				this.scene.sortChildren();
				finito++;
				SuoniSingleton.getInstance().playFreccia();
			} else {
				resetButton();
			}
		}

		// Runs after every tap that is not on an already lit arrow, so corretto always follows
		// finito.
		checkFinish();

	}

	private void resetButton() {
		// Sets all four arrows back to tile 0, including those already accepted.
		finito = 0;
		s.setCurrentTileIndex(0);
		n.setCurrentTileIndex(0);
		ne.setCurrentTileIndex(0);
		se.setCurrentTileIndex(0);
	}

	private boolean checkFinish() {
		// door1 becomes tappable only after all four arrows are lit in order, and is registered
		// once: later calls, such as the one after door1 opens, leave it as it is.
		if (finito != numeroTotaleBottoni) {
			corretto = false;
		} else if (!corretto) {
			scene.registerTouchArea(door1);
			corretto = true;
		}
		return corretto;
	}

	private void nextLevel() {
		// Loads the scene for this number, records the level, and only then releases this scene's
		// sensors and scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

	private static String dirText(final float heading) {
		// Splits 360 degrees into sixteen 22.5° slices and pairs neighbouring slices, so each name
		// covers 45°; for 350°, the index is 15, giving "N".
		int bearingIndex = (int) (heading / 22.5f);

		String text = "";

		switch (bearingIndex) {
		case 15:
		case 0:
			text = "N";
			break;
		case 1:
		case 2:
			text = "NE";
			break;
		case 3:
		case 4:
			text = "E";
			break;
		case 5:
		case 6:
			text = "SE";
			break;
		case 7:
		case 8:
			text = "S";
			break;
		case 9:
		case 10:
			text = "SW";
			break;
		case 11:
		case 12:
			text = "W";
			break;
		case 13:
		case 14:
			text = "NW";
			break;
		}
		// A heading whose index falls outside 0 to 15, such as 360 or more, matches no case and
		// returns the empty string, which no arrow accepts.
		return text;
	}

	private String getDirectionFromDegrees(float compassDeg) {

		// Works on a signed heading from -180 to 180, with south covering both ends; NaN fails
		// every comparison and returns null.
		if (compassDeg >= -22.5f && compassDeg < 22.5f)
			return "N";
		else if (compassDeg >= 22.5f && compassDeg < 67.5f)
			return "NE";
		else if (compassDeg >= 67.5f && compassDeg < 112.5f)
			return "E";
		else if (compassDeg >= 112.5f && compassDeg < 157.5f)
			return "SE";
		else if (compassDeg >= 157.5f || compassDeg < -157.5f)
			return "S";
		else if (compassDeg >= -157.5f && compassDeg < -112.5f)
			return "SW";
		else if (compassDeg >= -112.5f && compassDeg < -67.5f)
			return "W";
		else if (compassDeg >= -67.5f && compassDeg < -22.5f)
			return "NW";
		else // null se out of bounds
			return null;
	}

}
