/*
 * Runs scene 13 as an orientation puzzle. load builds the sprites, then on the UI thread starts
 * accelerometer, magnetometer and GPS listening, and onSensorChanged turns each reading into a
 * bearing that rotates bussola. Touching cerchio reveals perga and sets mostrata. After that,
 * facing NE starts a four-second countdown, and turning away cancels it. If the device still faces
 * NE when the countdown ends, trono slides away and door1 becomes touchable. Touching door1 slides
 * it aside and enables door2, whose touch loads the next level and calls unload. Sensor and
 * location state lives in static fields that unload clears.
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

import javax.microedition.khronos.opengles.GL11;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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

public class Scene13 implements IOnAreaTouchListener, SensorEventListener, LocationListener, SaccaListener {
	/**
	 * Passed to SaccaSingleton.initSacca, SceneManager.loadScene and Utility.setNextLevel as this
	 * scene's number.
	 */
	private static int NUM_SCENA = 13;
	private static final int MIN_TIME = 30 * 1000; // 30 seconds
	private static final int MIN_DISTANCE = 10; // 10 meters
	/**
	 * Set only when cerchio is touched; the NE countdown cannot start while it is false.
	 */
	boolean mostrata = false;
	private Scene scene;
	private Sprite perga, bussola, trono, cerchio, door1, door2, scudo;
	
	private BitmapTextureAtlas mBussolaTextureAtlas, mTronoTextureAtlas, mScudoTA,
			mPergaTextureAtlas, mCerchioTA, mDoor1TextureAtlas,
			mDoor2TextureAtlas;
	private ITextureRegion mBussolaTextureRegion, mTronoTR, mScudoTR,
			mPergaTR, mCerchioTR, mDoor1TextureRegion, mDoor2TextureRegion;
	/**
	 * orientato is true while a countdown is running and the device still faces NE. finito becomes
	 * true when a countdown completes, after which door1 works and no new countdown starts.
	 */
	private boolean orientato = false, finito = false;
	/**
	 * Countdown length in milliseconds; onTick also compares the remaining time against it.
	 */
	int durataTimer = 4000;
	public CountDownTimer tempo = null;

	/**
	 * Guards onSensorChanged so that an event arriving while another is still being processed is
	 * dropped rather than interleaving writes to the shared arrays below.
	 */
	private static final AtomicBoolean computing = new AtomicBoolean(false);

	/**
	 * grav and mag keep the last low-pass filtered readings. Each event updates only one of them,
	 * but the rotation is always computed from both.
	 */
	private static final float[] grav = new float[3];
	private static final float[] mag = new float[3];
	private static final float[] rotation = new float[9];
	private static final float[] orientation = new float[3];
	private static float[] smoothed = new float[3];
	private static SensorManager sensorMgr = null;
	private static List<Sensor> sensors = null;
	private static Sensor sensorGrav = null;
	private static Sensor sensorMag = null;

	private static LocationManager locationMgr = null;
	private static Location currentLocation = null;
	private static GeomagneticField gmf = null;
	/**
	 * Bearing in degrees after declination and normalisation; only its truncated int reaches
	 * GlobalData.
	 */
	private static double floatBearing = 0.0f;

	private ITextureRegion mBackgroundTextureRegion;

	/**
	 * load calls this first, so a reloaded scene starts with no timer and every flag cleared.
	 */
	private void init() {
		tempo = null;
		orientato = false;
		finito = false;
		mostrata = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(this.scene, this, NUM_SCENA);
		// Load texture
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene13/");
		try {
			// The background is loaded as a standalone BitmapTexture through a stream opener
			// instead of an atlas; an IOException skips the background and load continues.
			ITexture mBackgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene13/tronoroom.png");
						}
					});
			mBackgroundTexture.load();
			// Passes the background texture to SceneManager.unloadTexturesWith together with this
			// scene.
			SceneManager.unloadTexturesWith(scene, mBackgroundTexture);
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(mBackgroundTexture);
			final Sprite BGSprite = new Sprite(0, 0, this.mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			this.scene.attachChild(BGSprite);
			BGSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// porta esterna
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core,
						"quadro.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		// bussola
		mBussolaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mBussolaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBussolaTextureAtlas, SceneManager.core,
						"bussola.png", 0, 0);
		mBussolaTextureAtlas.load();
				
		// trono
		mTronoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mTronoTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mTronoTextureAtlas, SceneManager.core, "trono.png", 0, 0);
		mTronoTextureAtlas.load();

		// scudo
		mScudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 256, TextureOptions.BILINEAR);
		mScudoTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mScudoTA, SceneManager.core, "scudo.png", 0, 0);
		mScudoTA.load();

		// perga
		mPergaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mPergaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mPergaTextureAtlas, SceneManager.core, "perga.png", 0, 0);
		mPergaTextureAtlas.load();

		// cerchio
		mCerchioTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		mCerchioTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mCerchioTA, SceneManager.core, "cerchio.png", 0, 0);
		mCerchioTA.load();

		// porta interna
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		// All seven atlases go to SceneManager.unloadTexturesWith alongside the scene, just as the
		// background did.
		SceneManager.unloadTexturesWith(scene, mDoor1TextureAtlas, mBussolaTextureAtlas, mTronoTextureAtlas, mScudoTA,
				mPergaTextureAtlas, mCerchioTA, mDoor2TextureAtlas);

		door2 = new Sprite(160, 110,
				this.mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		door2.setScale(0.7f);

		door2.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// door2 is at z 1, under door1 at z 2, so door1 covers it until door1 slides away.
		door2.setZIndex(1);
		this.scene.attachChild(door2);
		// At load time, cerchio is the only registered touch area; door1 is added when the
		// countdown finishes and door2 after door1 is touched.
		this.scene.setOnAreaTouchListener(this);

		door1 = new Sprite(160, 157,
				this.mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		door1.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(door1);
		door1.setZIndex(2);

		float x = 160;
		scudo = new Sprite(x, 1, mScudoTR,
				SceneManager.core.getVertexBufferObjectManager());

		scudo.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(scudo);
		scudo.setZIndex(10);
		
		
		x = 214;
		perga = new Sprite(x, 190, mPergaTR,
				SceneManager.core.getVertexBufferObjectManager());
		perga.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(perga);
		// perga stays invisible until cerchio is touched.
		perga.setAlpha(0f);
		perga.setZIndex(11);

		x = 120;
		trono = new Sprite(x, 130, mTronoTR,
				SceneManager.core.getVertexBufferObjectManager());

		trono.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(trono);
		trono.setZIndex(9);

		x = 198;
		bussola = new Sprite(x, 30, mBussolaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		bussola.setBlendFunction(GL11.GL_SRC_ALPHA,
				GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(bussola);
		bussola.setZIndex(10);

		cerchio = new Sprite(240, 335, mCerchioTR,
				SceneManager.core.getVertexBufferObjectManager());
		cerchio.setBlendFunction(GL11.GL_SRC_ALPHA,
				GL11.GL_ONE_MINUS_SRC_ALPHA);
		this.scene.attachChild(cerchio);
		scene.registerTouchArea(cerchio);
		cerchio.setZIndex(11);

		// Applies the z-indexes set above; setZIndex alone does not reorder children.
		this.scene.sortChildren();
		this.scene.setOnAreaTouchListener(this);

		// requestLocationUpdates without a Looper argument delivers callbacks on the calling
		// thread's Looper, which the UI thread has.
		SceneManager.core.runOnUiThread(new Runnable() {
			public void run() {
				try {
					sensorMgr = (SensorManager) SceneManager.core
							.getSystemService(Context.SENSOR_SERVICE);
					sensors = sensorMgr
							.getSensorList(Sensor.TYPE_ACCELEROMETER);
					// Takes the first sensor of each type; when none exists, the static field
					// keeps its previous value.
					if (sensors.size() > 0) {
						sensorGrav = sensors.get(0);
					}
					sensors = sensorMgr
							.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if (sensors.size() > 0) {
						sensorMag = sensors.get(0);
					}
					sensorMgr.registerListener(Scene13.this, sensorGrav,
							SensorManager.SENSOR_DELAY_NORMAL);
					sensorMgr.registerListener(Scene13.this, sensorMag,
							SensorManager.SENSOR_DELAY_NORMAL);

					locationMgr = (LocationManager) SceneManager.core
							.getSystemService(Context.LOCATION_SERVICE);
					// GPS updates arrive at most every 30 seconds or 10 metres.
					locationMgr.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, MIN_TIME,
							MIN_DISTANCE, Scene13.this);
					try {
						// The starting location is the last GPS fix, else the last network fix,
						// else def. Any exception during the lookup also falls back to def, and
						// passing it to onLocationChanged builds gmf before any real update
						// arrives.
						Location gps_loc = null, network_loc = null, def = new Location(
								"ATL");
						def.setLatitude(39.931261); // default coordinates
						def.setLongitude(-75.051267);
						def.setAltitude(1.0);
						try {
							gps_loc = locationMgr
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							network_loc = locationMgr
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (gps_loc != null) {
								currentLocation = gps_loc;
							} else if (network_loc != null) {
								currentLocation = network_loc;
							} else {
								currentLocation = def;
							}
						} catch (Exception ex) {
							currentLocation = def;
						}
						Scene13.this.onLocationChanged(currentLocation);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					// release sensors and location updates if setup fails
					try {
						if (sensorMgr != null) {
							sensorMgr.unregisterListener(Scene13.this,
									sensorGrav);
							sensorMgr.unregisterListener(Scene13.this,
									sensorMag);
							sensorMgr = null;
						}
						if (locationMgr != null) {
							locationMgr.removeUpdates(Scene13.this);
							locationMgr = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public Scene run() {
		return this.scene;
	}

	@Override
	public void unload() {
		try {
			try {
				sensorMgr.unregisterListener(this, sensorGrav);
			} catch (Exception e) {
				e.printStackTrace();
			}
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

		// callback chiamata per scaricare la scena
		if (!this.scene.isDisposed())
			this.scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// le porte
			if (pTouchArea == cerchio) {
				// Unregistering makes the reveal happen only once per load.
				this.scene.unregisterTouchArea(cerchio);
				SuoniSingleton.getInstance().playCampanelle();
				perga.setAlpha(1f);
				mostrata = true;

				// perga is set to alpha 1 and then faded in from 0 to 1 over one second.
				perga.registerEntityModifier(new FadeInModifier(1f));
				cerchio.setColor(Color.RED);
			}

			if (pTouchArea == door1) {
				// door1 is only registered in onFinish, which also sets finito, so this check
				// matches that order.
				if (finito) {
					SuoniSingleton.getInstance().playAperturaPorta();
					// Example: for a 200-pixel-wide region, xStart = (480 - 200) / 2 - 5 = 135, so
					// the door moves from x 135 to -65 over two seconds after a one-second delay.
					float xStart = ((480 - mDoor1TextureRegion
							.getWidth()) / 2) - 5;
					door1.registerEntityModifier(new SequenceEntityModifier(
							new DelayModifier(1), new MoveXModifier(
									2,
									xStart,
									(xStart - mDoor1TextureRegion.getWidth())
								)
							)
						);
					
					// door2 takes over as the touch target, and door1 cannot trigger the slide
					// again.
					scene.registerTouchArea(door2);
					scene.unregisterTouchArea(door1);
				}
			}

			if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				// Only a door2 touch returns true; the other handled touches still return false.
				return true;
			}
		}
		return false;
	}

	/* SENSORS */

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only one event is processed at a time; a concurrent one is discarded, not queued.
		if (!computing.compareAndSet(false, true)) {
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The filtered result is copied element by element into grav, so the next
			// accelerometer event filters against it.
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

		// The latest filtered gravity and field readings give the rotation matrix; getOrientation
		// then puts the azimuth, in radians, in orientation[0].
		SensorManager.getRotationMatrix(rotation, null, grav, mag);
		SensorManager.getOrientation(rotation, orientation);

		floatBearing = orientation[0];
		// The azimuth in degrees runs from -180 to 180, and gmf's declination shifts it from
		// magnetic to true north.
		floatBearing = Math.toDegrees(floatBearing);

		if (gmf != null) {
			floatBearing += gmf.getDeclination();
		}

		if (floatBearing < 0) {
			// Example: -30 becomes 330.
			floatBearing += 360.0d; // normalize to 0-360
		}

		// The cast truncates, so 67.9 is stored as 67.
		GlobalData.setBearing((int) floatBearing);

		// The guard is released before the sprite and timer work, which only reads GlobalData.
		computing.set(false);
		
		// Rotating by the negative bearing turns the sprite opposite to the device.
		bussola.setRotation(-GlobalData.getBearing());
		
		// dirText returns "NE" for index 1 or 2, which means an int bearing from 23 to 67.
		boolean facingNorthEast = ( dirText(GlobalData.getBearing()).equals("NE"));

		//Cerco la direzione
		if(facingNorthEast){
			// Setting orientato right after start keeps further NE readings from creating another
			// timer until the device turns away.
			if(!orientato && !finito && mostrata){
 				  tempo = new CountDownTimer(durataTimer,50) {
 					 @Override
 					public void onTick(long millisUntilFinished) {
 						 // Ticks arrive every 50 ms; any tick reporting less than the full
 						 // duration turns cerchio green.
 						 if(millisUntilFinished != durataTimer)
 						 cerchio.setColor(Color.GREEN);
 					}

 					@Override
 					public void onFinish() {
 						// orientato is checked again here because turning away sets it false.
 						if(orientato){ //se la timeline e' arrivata al tempo massimo e orientato = true allora 
 			    			//finito poi accedo alla seconda porta
 			    			
 							SuoniSingleton.getInstance().playRuota();
 							finito = true;
 		    				cerchio.setAlpha(0f);
 		    				perga.setAlpha(0f);
 		    				
 		    				// The trono modifier and the touch registration are posted to the
 		    				// engine's update thread instead of running on the timer's thread.
 		    				SceneManager.core.runOnUpdateThread(new Runnable() {
 		    					public void run() {
 		    						// From x 60, trono fades from 1 to 0 while sliding left by its
 		    						// own width over two seconds.
 		    						trono.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(2, 1f, 0f), 
 		    								new MoveXModifier(2, 60, 60-trono.getWidth())));
 		    						
 		    						scene.registerTouchArea(door1);
 		    					}
 		    				});
 						}
 					}
 				};
 				tempo.start();

				orientato = true;
			}
		}else
		{
			// Turning away ends the streak: the next NE reading starts a fresh four-second count,
			// and tempo holds only the latest timer.
			orientato = false;
			if(tempo != null)
				tempo.cancel(); //se non sono io che voglio uscire e cambio direzione ferma il countdown
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		sensor.getType();
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location throws; the fallback chain in load always passes a non-null one.
		if (location == null)
			throw new NullPointerException();
		currentLocation = location;
		// The field model is built for the current time, and its declination is added to every
		// later bearing.
		gmf = new GeomagneticField((float) currentLocation.getLatitude(),
				(float) currentLocation.getLongitude(),
				(float) currentLocation.getAltitude(),
				System.currentTimeMillis());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void nextLevel() {
		// The next scene is loaded and the level recorded before this scene's sensors are released
		// and it is disposed.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
	/**
	 * Splits 0 to 360 degrees into sixteen 22.5-degree sectors, and adjacent pairs share one of
	 * eight names. Example: 45 gives index 2, "NE"; 350 gives index 15, "N".
	 */
	private static String dirText(float bearing) {
        String directionText = "";
        //find the direction index giving the bearing
        int directionIndex = (int) ( bearing / 22.5f) ;
        // any index outside 0-15 gives an empty direction
        switch(directionIndex) {
        	case 15: directionText="N"; break;
            case 0: directionText="N"; break;
            case 1: directionText="NE"; break;
            case 2: directionText="NE"; break;
            case 3: directionText="E"; break;
            case 4: directionText="E"; break;
            case 5: directionText="SE"; break;
            case 6: directionText="SE"; break;
            case 7: directionText="S"; break;
            case 8: directionText="S"; break;
            case 9: directionText="SW"; break;
            case 10: directionText="SW"; break;
            case 11: directionText="W"; break;
            case 12: directionText="W"; break;
            case 13: directionText="NW"; break;
            case 14: directionText="NW"; break;
                default: directionText=""; break;
            }
       return directionText;
	}
	
	/**
	 * Maps a signed azimuth from -180 to 180 into eight 45-degree sectors centred on each
	 * direction, with S taking both ends. Example: -100 falls in [-112.5, -67.5) and returns "W";
	 * NaN matches no branch and returns null.
	 */
	private String getDirectionFromDegrees(float azimuth) {
        
		if (azimuth >= -22.5 && azimuth < 22.5) {
            return "N";
        }
        else if (azimuth >= 22.5 && azimuth < 67.5) {
            return "NE";
        }
        else if (azimuth >= 67.5 && azimuth < 112.5) {
            return "E";
        }
        else if (azimuth >= 112.5 && azimuth < 157.5) {
            return "SE";
        }
        else if (azimuth >= 157.5 || azimuth < -157.5) {
            return "S";
        }
        else if (azimuth >= -157.5 && azimuth < -112.5) {
            return "SW";
        }
        else if (azimuth >= -112.5 && azimuth < -67.5) {
            return "W";
        }
        else if (azimuth >= -67.5 && azimuth < -22.5) {
            return "NW";
        }
        return null;
}

}
