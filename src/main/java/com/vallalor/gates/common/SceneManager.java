/*
 * Static hub for level flow: init stores the activity, loadScene builds the level object for an
 * index, loads it and passes its scene to setScene, which slides the running scene off to the left
 * before switching. Textures are registered per scene with unloadTexturesWith and unloaded only
 * when that scene has slid away, so they stay loaded while it is still on screen. init must run
 * before the loading and switching methods, since they reach the engine through core.
 */
package com.vallalor.gates.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.gates.main.MainSplashscreen2;
import com.vallalor.gates.scene.Scene1;
import com.vallalor.gates.scene.Scene10;
import com.vallalor.gates.scene.Scene11;
import com.vallalor.gates.scene.Scene12;
import com.vallalor.gates.scene.Scene13;
import com.vallalor.gates.scene.Scene14;
import com.vallalor.gates.scene.Scene15;
import com.vallalor.gates.scene.Scene16;
import com.vallalor.gates.scene.Scene17;
import com.vallalor.gates.scene.Scene18;
import com.vallalor.gates.scene.Scene19;
import com.vallalor.gates.scene.Scene2;
import com.vallalor.gates.scene.Scene20;
import com.vallalor.gates.scene.Scene21;
import com.vallalor.gates.scene.Scene22;
import com.vallalor.gates.scene.Scene23;
import com.vallalor.gates.scene.Scene24;
import com.vallalor.gates.scene.Scene25;
import com.vallalor.gates.scene.Scene26;
import com.vallalor.gates.scene.Scene27;
import com.vallalor.gates.scene.Scene28;
import com.vallalor.gates.scene.Scene29;
import com.vallalor.gates.scene.Scene3;
import com.vallalor.gates.scene.Scene30;
import com.vallalor.gates.scene.Scene31;
import com.vallalor.gates.scene.Scene32;
import com.vallalor.gates.scene.Scene33;
import com.vallalor.gates.scene.Scene34;
import com.vallalor.gates.scene.Scene35;
import com.vallalor.gates.scene.Scene36;
import com.vallalor.gates.scene.Scene37;
import com.vallalor.gates.scene.Scene38;
import com.vallalor.gates.scene.Scene39;
import com.vallalor.gates.scene.Scene4;
import com.vallalor.gates.scene.Scene40;
import com.vallalor.gates.scene.Scene5;
import com.vallalor.gates.scene.Scene6;
import com.vallalor.gates.scene.Scene7;
import com.vallalor.gates.scene.Scene8;
import com.vallalor.gates.scene.Scene9;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class SceneManager {
	/**
	 * Set by init; texture, font and scene calls dereference it.
	 */
	public static MainSplashscreen2 core;
	/**
	 * Level object built most recently by loadScene.
	 */
	public static SaccaListener prossima;
	/**
	 * Set true by loadScene; nothing in this class sets it back.
	 */
	public static boolean inGame = false;
	/**
	 * Textures to unload, by the scene that shows them: a scene shows until setScene has slid it
	 * away.
	 */
	private static final HashMap<IEntity, List<ITexture>> texturesToUnload = new HashMap<IEntity, List<ITexture>>();
	
	public static void init(MainSplashscreen2 core) {
		SceneManager.core = core;
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}
	
	/**
	 * Slides the current scene from x 0 to -500 over 1 second. The engine switches to nextScene
	 * only once the slide finishes, and then unloads the textures handed in for the old scene.
	 */
	public static void setScene(final Scene nextScene){
		// The modifier is registered on the running scene, so pItem in the listener is that old
		// scene, the key its textures were registered under.
		core.getEngine().getScene().registerEntityModifier(new MoveXModifier(1,0, -500, new IEntityModifier.IEntityModifierListener() {

			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
				// Switching first means the old scene is no longer the engine's scene when its
				// textures are unloaded.
				core.getEngine().setScene(nextScene);				
				// remove drops the entry, so each scene's list is unloaded at most once; a scene
				// with nothing registered yields null and is skipped.
				final List<ITexture> textures = texturesToUnload.remove(pItem);
				if (textures != null) for (ITexture texture : textures) texture.unload();
			}
		}));
	}

	public static void loadTexture (Texture texture ){
		core.getEngine().getTextureManager().loadTexture(texture);
	}
	/** Unloads the textures, loaded for the given scene, once that scene has slid away. */
	public static void unloadTexturesWith (Scene scene, ITexture... textures){
		// Lists accumulate: repeated calls for the same scene add to one list, and a texture
		// passed twice appears twice.
		if (!texturesToUnload.containsKey(scene)) texturesToUnload.put(scene, new ArrayList<ITexture>());
		texturesToUnload.get(scene).addAll(Arrays.asList(textures));
	}
	public static void loadFont (Font font){
		core.getEngine().getFontManager().loadFont(font);
	}
	
	/**
	 * Index i builds Scene(i+1), e.g. 0 gives Scene1 and 39 gives Scene40; 40 and any other value,
	 * negatives included, fall back to Scene40.
	 */
	public static void loadScene(int i){
		inGame = true;
		switch(i) {
		case 0:
			prossima = new Scene1();
			break;
		case 1:
			prossima = new Scene2();
			break;
		case 2:
			prossima = new Scene3();
			break;
		case 3:
			prossima = new Scene4();
			break;
		case 4:
			// Many indices call the empty helper below before building their level object.
			showChartBoost();
			prossima = new Scene5();
			break;
		case 5:
			prossima = new Scene6();
			break;
		case 6:
			prossima = new Scene7();
			break;
		case 7:
			showChartBoost();
			prossima = new Scene8();
			break;
		case 8:
			prossima = new Scene9();
			break;
		case 9:
			showChartBoost();
			prossima = new Scene10();
			break;
		case 10:
			prossima = new Scene11();
			break;
		case 11:
			showChartBoost();
			prossima = new Scene12();
			break;
		case 12:
			// Scene13 needs an accelerometer; without one it is skipped
			final SensorManager sensorManager = (SensorManager) MainSplashscreen2.istanza.getSystemService(Context.SENSOR_SERVICE);
			final Sensor accelero = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Without an accelerometer index 12 gives Scene14, the same as index 13.
			if (accelero != null) prossima = new Scene13();
			else prossima = new Scene14();
			break;
		case 13:
			prossima = new Scene14();
			break;		
		case 14:
			showChartBoost();
			prossima = new Scene15();
			break;
		case 15:
			prossima = new Scene16();
			break;
		case 16:
			showChartBoost();
			prossima = new Scene17();
			break;
		case 17:
			showChartBoost();
			prossima = new Scene18();
			break;
		case 18:
			showChartBoost();
			prossima = new Scene19();
			break;
		case 19:
			showChartBoost();
			prossima = new Scene20();
			break;
		case 20:
			prossima = new Scene21();
			break;
		case 21:
			showChartBoost();
			prossima = new Scene22();
			break;
		case 22:
			showChartBoost();
			prossima = new Scene23();
			break;
		case 23:
			prossima = new Scene24();
			break;
		case 24:
			prossima = new Scene25();
			break;
		case 25:
			showChartBoost();
			prossima = new Scene26();
			break;
		case 26:
			showChartBoost();
			prossima = new Scene27();
			break;
		case 27:
			prossima = new Scene28();
			break;
		case 28:
			prossima = new Scene29();
			break;
		case 29:
			showChartBoost();
			prossima = new Scene30();
			break;
		case 30:
			showChartBoost();
			prossima = new Scene31();
			break;
		case 31:
			showChartBoost();
			prossima = new Scene32();
			break;		
		case 32:
			showChartBoost();
			prossima = new Scene33();
			break;
		case 33:
			showChartBoost();
			prossima = new Scene34();
			break;
		case 34:
			showChartBoost();
			prossima = new Scene35();
			break;
		case 35:
			showChartBoost();
			prossima = new Scene36();
			break;
		case 36:
			showChartBoost();
			prossima = new Scene37();
			break;
		case 37:
			showChartBoost();
			prossima = new Scene38();
			break;
			
		case 38:
			showChartBoost();
			prossima = new Scene39();
			break;
			
		case 39:
			showChartBoost();
			prossima = new Scene40();
			break;
			
		case 40:
			prossima = new Scene40();
			break;
		default:
			prossima = new Scene40();
			break;
		}
		
		// Same load-then-run order as the reload button in SaccaSingleton; the scene from run is
		// shown only after the current one has slid away.
		prossima.load();
		SceneManager.setScene(prossima.run());
	}
	
	/**
	 * Called by many indices of loadScene before the level object is built.
	 */
	private static void showChartBoost() {
		// Intentionally does nothing.
	}

}
