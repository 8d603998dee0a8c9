/*
 * Single shared gate for device vibration: vibra reads the vibration preference from Utility on
 * every call and asks the system vibrator for the given milliseconds only when it is on.
 */
package com.vallalor.gates.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrationSingleton
{


	private static VibrationSingleton instance;

	protected VibrationSingleton() {}

	public static VibrationSingleton getInstance() {
		if (instance == null) {
			instance = new VibrationSingleton();
		}
		return instance;
	}

	public void vibra(long millisecondsDuration){
		if(Utility.getVibrazioneOn()){
			final Vibrator v = (Vibrator) SceneManager.core
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(millisecondsDuration);
		}
	}

	
	}
