package com.vallalor.gates;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallalor.gates.common.SceneManager;
import com.vallalor.gates.main.MainSplashscreen2;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.TextureRegion;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays the game as a person holding a device: it launches MainSplashscreen2 and gives it touches
 * on the screen (in the game's 480x800 coordinates), sensor readings and time.
 */
public class Player {

	public final MainSplashscreen2 activity;
	public final ActivityController<MainSplashscreen2> controller;
	private final View screen;
	private final SensorManager sensorManager;
	private long downTime;

	private Player(ActivityController<MainSplashscreen2> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Launches the game as a fresh process on a device with an accelerometer, a magnetometer, an
	 * orientation sensor and GPS, the location permission granted, and the given level saved as
	 * reached (0: nothing saved).
	 */
	public static Player start(int savedLevel) {
		resetStatics();
		final Application app = RuntimeEnvironment.getApplication();
		if (savedLevel > 0) {
			app.getSharedPreferences("dati", 0).edit().putInt("livello", savedLevel).commit();
		}
		final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION }) {
			sensors.addSensor(ShadowSensor.newInstance(type));
		}
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final Player player = new Player(Robolectric.buildActivity(MainSplashscreen2.class).setup());
		player.waitFor(0.1);
		return player;
	}

	/**
	 * Saves level - 1 as reached, launches the game and opens the level from the menu.
	 */
	public static Player open(int level) {
		final Player player = start(level - 1);
		player.waitFor(3.2);
		player.tapOn(player.findAll("stend.png").get((level - 1) % 20));
		player.waitFor(1.2);
		return player;
	}

	/** The game's static fields as they were when their classes were first loaded. */
	private static Map<Field, Object> initialStatics;

	/** A new process starts with the game's statics as their classes first set them. */
	private static void resetStatics() {
		if (initialStatics == null) {
			initialStatics = new HashMap<Field, Object>();
			final File classes = new File("target/classes");
			final List<File> files = new ArrayList<File>();
			files.add(new File(classes, "com/vallalor/gates"));
			for (int i = 0; i < files.size(); i++) {
				final File file = files.get(i);
				if (file.isDirectory()) {
					files.addAll(Arrays.asList(file.listFiles()));
				} else if (file.getName().endsWith(".class")) {
					final String path = file.getPath();
					final String name = path.substring(classes.getPath().length() + 1, path.length() - 6)
							.replace(File.separatorChar, '.');
					try {
						for (Field field : Class.forName(name, true, Player.class.getClassLoader())
								.getDeclaredFields()) {
							if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
								field.setAccessible(true);
								initialStatics.put(field, copy(field.get(null)));
							}
						}
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		try {
			for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
				final Field field = entry.getKey();
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(null, copy(entry.getValue()));
				} else if (field.getType().isArray()) {
					final Object array = entry.getValue();
					System.arraycopy(array, 0, field.get(null), 0, Array.getLength(array));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object copy(Object value) {
		if (value == null || !value.getClass().isArray()) {
			return value;
		}
		final Object array = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
		System.arraycopy(value, 0, array, 0, Array.getLength(value));
		return array;
	}

	// Time

	public void waitFor(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
	}

	// Touches

	private void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		final float scaleX = screen.getWidth() / 480f, scaleY = screen.getHeight() / 800f;
		final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x * scaleX,
				y * scaleY, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
	}

	public void down(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFor(0.04);
	}

	public void move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
		waitFor(0.04);
	}

	public void up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor(0.04);
	}

	public void tap(float x, float y) {
		down(x, y);
		up(x, y);
	}

	public void tapOn(IEntity entity) {
		final float[] centre = centre(entity);
		tap(centre[0], centre[1]);
	}

	public void hold(float x, float y, double seconds) {
		down(x, y);
		waitFor(seconds);
		up(x, y);
	}

	/** Presses at the start point, moves in steps to the end point, and lets go there. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		down(fromX, fromY);
		for (int step = 1; step <= 10; step++) {
			move(fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
		}
		waitFor(0.1);
		up(toX, toY);
	}

	public void dragOnto(IEntity entity, IEntity target) {
		final float[] from = centre(entity), to = centre(target);
		drag(from[0], from[1], to[0], to[1]);
	}

	/** A quick fling of 300 pixels from the middle of the screen: "up", "down", "left" or "right". */
	public void swipe(String direction) {
		final float dx = direction.equals("left") ? -300 : direction.equals("right") ? 300 : 0;
		final float dy = direction.equals("up") ? -300 : direction.equals("down") ? 300 : 0;
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		for (int step = 1; step <= 5; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(MotionEvent.ACTION_MOVE, 240 + dx * step / 5, 400 + dy * step / 5);
		}
		touch(MotionEvent.ACTION_UP, 240 + dx, 400 + dy);
		waitFor(0.4);
	}

	/** The device's back key. */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(0.04);
	}

	// Sensors

	/** Sends one reading of the given sensor type to its listeners. */
	public void sense(int sensorType, float... values) {
		final Sensor sensor = sensorManager.getDefaultSensor(sensorType);
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone())
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
	}

	/** The device's accelerometer reads x, y, z (m/s2, device axes) for a while. */
	public void tilt(float x, float y, float z) {
		for (int i = 0; i < 5; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, x, y, z);
			waitFor(0.05);
		}
	}

	/** A few strong jolts, then the device held still and upright. */
	public void shake() {
		for (int i = 0; i < 4; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, i % 2 == 0 ? 25 : -25, 9.81f, 0);
			waitFor(0.05);
		}
		tilt(0, 9.81f, 0);
	}

	/** The device lies flat, its top facing the given compass heading (degrees from magnetic north). */
	public void heading(double degrees) {
		final double angle = Math.toRadians(degrees);
		for (int i = 0; i < 40; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0, 0, SensorManager.GRAVITY_EARTH);
			sense(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(angle)), (float) (20 * Math.cos(angle)), -40);
			waitFor(0.02);
		}
	}

	// What the screen shows

	public Scene scene() {
		return activity.getEngine().getScene();
	}

	/** True once the given level's scene is the one showing. */
	public boolean showing(Class<?> levelClass) {
		return levelClass.isInstance(SceneManager.prossima) && scene() == SceneManager.prossima.run();
	}

	public int savedLevel() {
		return activity.getSharedPreferences("dati", 0).getInt("livello", 0);
	}

	public List<String> sounds() {
		return activity.getEngine().getSoundManager().getPlayed();
	}

	/** How many textures the engine holds loaded. */
	public int loadedTextures() {
		try {
			final Field loaded = TextureManager.class.getDeclaredField("mTexturesLoaded");
			loaded.setAccessible(true);
			return ((Set<?>) loaded.get(activity.getTextureManager())).size();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many times the area is registered with the showing scene. */
	public int registrations(Object area) {
		try {
			final Field areas = Scene.class.getDeclaredField("mTouchAreas");
			areas.setAccessible(true);
			int count = 0;
			for (Object registered : (List<?>) areas.get(scene())) {
				if (registered == area) {
					count++;
				}
			}
			return count;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String asset(IEntity entity) {
		if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion() instanceof TextureRegion) {
			return ((TextureRegion) ((Sprite) entity).getTextureRegion()).getAssetPath();
		}
		return null;
	}

	/** Every sprite of the showing scene whose image path ends with the name, in tree order. */
	public List<Sprite> findAll(String assetName) {
		final List<Sprite> found = new ArrayList<Sprite>();
		for (IEntity entity : entities(scene())) {
			final String asset = asset(entity);
			if (asset != null && (asset.equals(assetName) || asset.endsWith("/" + assetName))) {
				found.add((Sprite) entity);
			}
		}
		return found;
	}

	public Sprite find(String assetName) {
		final List<Sprite> found = findAll(assetName);
		if (found.isEmpty()) {
			throw new AssertionError("No sprite of " + assetName + " shows");
		}
		return found.get(0);
	}

	public static float[] centre(IEntity entity) {
		final RectangularShape shape = (RectangularShape) entity;
		return shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
	}

	public static List<IEntity> entities(IEntity root) {
		final List<IEntity> all = new ArrayList<IEntity>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			for (int c = 0; c < all.get(i).getChildCount(); c++) {
				all.add(all.get(i).getChildByIndex(c));
			}
		}
		return all;
	}

	/** One line per visible entity of the showing scene: what it is, where, its size and state. */
	public String describe() {
		final StringBuilder text = new StringBuilder();
		final String level = SceneManager.inGame ? SceneManager.prossima.getClass().getSimpleName() : "ContinueMenu";
		text.append(!SceneManager.inGame || scene() == SceneManager.prossima.run() ? level : "sliding to " + level)
				.append('\n');
		for (IEntity entity : entities(scene())) {
			if (!entity.isVisible() || !(entity instanceof RectangularShape)) {
				continue;
			}
			final RectangularShape shape = (RectangularShape) entity;
			final float[] at = shape.convertLocalToSceneCoordinates(0, 0);
			text.append(String.format("  %s at %.0f,%.0f size %.0fx%.0f", entity instanceof Text
					? "text \"" + ((Text) entity).getText() + "\"" : asset(entity) == null ? "background"
					: asset(entity), at[0], at[1], shape.getWidthScaled(), shape.getHeightScaled()));
			if (entity instanceof AnimatedSprite) {
				text.append(" tile ").append(((AnimatedSprite) entity).getCurrentTileIndex());
			}
			if (shape.getRotation() != 0) {
				text.append(String.format(" turned %.0f", shape.getRotation()));
			}
			if (shape.getAlpha() < 1) {
				text.append(String.format(" alpha %.2f", shape.getAlpha()));
			}
			if (shape.getRed() < 1 || shape.getGreen() < 1 || shape.getBlue() < 1) {
				text.append(String.format(" colour %.2f,%.2f,%.2f", shape.getRed(), shape.getGreen(), shape.getBlue()));
			}
			text.append('\n');
		}
		return text.toString();
	}
}
