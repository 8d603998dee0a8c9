/*
 * Static helpers that read and write the player's highest level, the sound and vibration switches,
 * and a saved timestamp as SharedPreferences keys, reached through SceneManager.core, which must
 * be set before any call. Writes use commit, so each setter finishes writing before it returns.
 */
package com.vallalor.gates.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallalor.gates.main.MainSplashscreen2;

import java.util.Calendar;
import java.util.Date;

public class Utility {

	/**
	 * Metodo statico che salva il livello raggiunto, se maggiore di quello salvato
	 * 
	 * @param livello
	 */
	public static void setNextLevel(int livello) {
		// Every setting lives in the preferences file "dati".
		final SharedPreferences prefs = SceneManager.core.getSharedPreferences(
				"dati", Context.MODE_PRIVATE);
		// Only a higher level is stored: with 5 saved, passing 3 keeps 5, while passing 6 stores
		// 6.
		if (livello > prefs.getInt("livello", 0)) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("livello", livello);
			editor.commit();
		}

		// Runs for any level above 2 even when nothing new was saved, so replaying level 3 shows
		// the ad again.
		if(livello > 2){
			MainSplashscreen2.istanza.showFullPageAD2();//ads
		}
		
	}

	public static int getNextLevel() {
		return SceneManager.core.getSharedPreferences("dati", Context.MODE_PRIVATE)
				.getInt("livello", 0);
	}
	
	/**
	 * Defaults to true, so sound is on until setSound(false) is called.
	 */
	public static boolean getSoundOn() {
		return SceneManager.core.getSharedPreferences("dati", Context.MODE_PRIVATE)
				.getBoolean("sound", true);
	}

	public static void setSound(boolean on) {
				
		final SharedPreferences prefs = SceneManager.core.getSharedPreferences(
				"dati", Context.MODE_PRIVATE);
		
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("sound", on);
			editor.commit();
		}
	
	/**
	 * With no saved value the default 0 gives a Date at the epoch.
	 */
	public static Date getDate() {
		// Mode 0 is the numeric value of Context.MODE_PRIVATE, so this opens the same file as the
		// other methods.
		final long data = SceneManager.core.getSharedPreferences(
				"dati", 0)
				.getLong("date", 0);
		return	new Date(data);
	}

	public static void setDate() {
				
		final SharedPreferences prefs = SceneManager.core.getSharedPreferences(
				"dati", 0);
		
			final SharedPreferences.Editor editor = prefs.edit();
			final Date cal = new Date();
			final Calendar c = Calendar.getInstance();
			c.setTime(cal);
			// Stores the current time in milliseconds since the epoch; the Calendar holds the same
			// instant as the Date, so the value is unchanged.
			editor.putLong("date", (long) c.getTimeInMillis());
			editor.commit();
	}
	
	/**
	 * Defaults to true, like the sound switch.
	 */
	public static boolean getVibrazioneOn() {
		return SceneManager.core.getSharedPreferences("dati", Context.MODE_PRIVATE)
				.getBoolean("vibrazione", true);
	}

	public static void setVibrazione(boolean on) {
				
		final SharedPreferences prefs = SceneManager.core.getSharedPreferences(
				"dati", Context.MODE_PRIVATE);
		
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vibrazione", on);
		editor.commit();
		}

}
