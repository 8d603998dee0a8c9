/*
 * Loads a fixed set of .ogg effects from the "mfx/" asset folder into one shared instance and
 * offers one play method per effect. Each play method plays its clip only when Utility reports
 * sound on, and most then ask VibrationSingleton for a vibration of a set length, which is checked
 * against its own setting, so a device can vibrate with sound off. init must run before any play
 * method, after MainSplashscreen2.engine and SceneManager.core are set, because the play methods
 * call play on the fields init fills.
 */
package com.vallalor.gates.common;

import com.vallalor.gates.main.MainSplashscreen2;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;

public class SuoniSingleton
{


	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SuoniSingleton instance;

	/**
	 * Protected, so code outside the package and its subclasses obtains the object through
	 * getInstance.
	 */
	protected SuoniSingleton() {}

	/**
	 * Creates the instance only when the field is still null; every later call returns that same
	 * object.
	 */
	public static SuoniSingleton getInstance() {
		if (instance == null) {
			instance = new SuoniSingleton();
		}
		return instance;
	}

	
	/**
	 * Each Sound field holds one effect and stays null until init assigns it.
	 */
	private Sound campana;
	private Sound aperturaPorta;
	private Sound passi;
	private Sound clickMetallico;
	private Sound clickMetallico2;
	private Sound ruota;
	private Sound violini;
	private Sound tenda;
	private Sound campanelle;
	private Sound schiaccia;
	private Sound prendi;
	private Sound dipingi;
	private Sound fire;
	private Sound vetro;
	private Sound aggancio;
	private Sound freccia;
	private Sound piatti;
	private Sound bomba;
	private Sound tickbomba;
	private Sound taglio;
	private Sound libro;
	private Sound pietre2;
	private Sound ingoia;
	private Sound ruota2;

	public void init()
	{

		// Set before the loads so each bare filename below resolves inside mfx/; the setting is
		// static on SoundFactory, so it also applies to its later loads elsewhere.
		SoundFactory.setAssetBasePath("mfx/");
		// Loads run in the order written; if one asset throws IOException, that field and every
		// field after it in the list stay null, and the exception is not passed to the caller.
		try
		{
			
			 campana = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "campana.ogg");
			 aperturaPorta = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "aperturaporta.ogg");
			 passi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "passi.ogg");
			 clickMetallico = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "clickmetallico.ogg");
			 clickMetallico2 =  SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "clickmetallico2.ogg");
			 ruota =  SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ruota.ogg");
			 violini = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "violini.ogg");
			 tenda = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "tenda.ogg");
			 campanelle = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "campanelle.ogg");
			 // The schiaccia field is loaded from schiaccia2.ogg.
			 schiaccia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "schiaccia2.ogg");
			 prendi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "prendi.ogg");
			 dipingi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "dipingi.ogg");
			 fire = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "fire.ogg");
			 vetro = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "vetro.ogg");
			 aggancio = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "aggancio.ogg");
			 freccia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "freccia.ogg");
			 piatti = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "piatti.ogg");
			 bomba = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "bomba.ogg");
			 tickbomba = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "tickbomba.ogg");
			 taglio = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "taglio.ogg");
			 libro = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "libro.ogg");
			 pietre2 = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "pietre2.ogg");
			 ingoia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ingoia.ogg");
			 ruota2 = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ruota2.ogg");
		}
		catch (final IOException e)
		{
		
		}
		
		
	}
	
	/**
	 * Plays only while the "sound" preference is true (it defaults to true); this effect has no
	 * vibration.
	 */
	public void playCampana(){
		if(Utility.getSoundOn()){
			this.campana.play();
		}
	}
	
	/**
	 * The 200 ms vibration is requested whether or not sound is on; only the vibration preference
	 * can stop it.
	 */
	public void playAperturaPorta(){
		if(Utility.getSoundOn()){
			this.aperturaPorta.play();
		}
		
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playPassi(){
		if(Utility.getSoundOn()){
			this.passi.play();
		}
	}
	
	/**
	 * Vibrates 100 ms, twice as long as playClickMetallico.
	 */
	public void playClickMetallico2(){
		if(Utility.getSoundOn()){
			this.clickMetallico2.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	/**
	 * 50 ms, the shortest vibration used in this class.
	 */
	public void playClickMetallico(){
		
		if(Utility.getSoundOn()){
			this.clickMetallico.play();
		}
		VibrationSingleton.getInstance().vibra(50);
	}
	
	/**
	 * Sound only, no vibration.
	 */
	public void playRuota(){
		if(Utility.getSoundOn()){
			this.ruota.play();
		}
	}
	
	public void playViolini(){
		if(Utility.getSoundOn()){
			this.violini.play();
		}
	}
	
	public void playTenda(){
		if(Utility.getSoundOn()){
			this.tenda.play();
		}
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playCampanelle(){
		if(Utility.getSoundOn()){
			this.campanelle.play();
		}
	}
	
	public void playSchiaccia(){
		if(Utility.getSoundOn()){
			this.schiaccia.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playPrendi(){
		if(Utility.getSoundOn()){
			this.prendi.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playDipingi(){
		if(Utility.getSoundOn()){
			this.dipingi.play();
		}
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playFire(){
		if(Utility.getSoundOn()){
			this.fire.play();
		}
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playVetro(){
		if(Utility.getSoundOn()){
			this.vetro.play();
		}
		VibrationSingleton.getInstance().vibra(200);
	}
	
	/**
	 * Delegates with vibration enabled, so this form vibrates 100 ms like the other contact
	 * effects.
	 */
	public void playAggancio(){
		this.playAggancio(true);
	}
	
	/**
	 * Passing false plays the clip without the vibration; for example, a caller can pass false to
	 * keep the sound but skip the 100 ms vibration.
	 */
	public void playAggancio(boolean isVibration){
		if(Utility.getSoundOn()){
			this.aggancio.play();
		}
		if (isVibration){
			VibrationSingleton.getInstance().vibra(100);
		}
	}
	
	public void playFreccia(){
		if(Utility.getSoundOn()){
			this.freccia.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playPiatti(){
		if(Utility.getSoundOn()){
			this.piatti.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	/**
	 * 300 ms, the longest vibration in this class.
	 */
	public void playBomba(){
		if(Utility.getSoundOn()){
			this.bomba.play();
		}
		VibrationSingleton.getInstance().vibra(300);
	}
	
	/**
	 * Same 50 ms as playClickMetallico.
	 */
	public void playTickBomba(){
		if(Utility.getSoundOn()){
			this.tickbomba.play();
		}
		VibrationSingleton.getInstance().vibra(50);
	}
	
	public void playTaglio(){
		if(Utility.getSoundOn()){
			this.taglio.play();
		}
		VibrationSingleton.getInstance().vibra(200);
	}
	
	public void playLibro(){
		if(Utility.getSoundOn()){
			this.libro.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	public void playPietre2(){
		if(Utility.getSoundOn()){
			this.pietre2.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}

	public void playIngoia(){
		if(Utility.getSoundOn()){
			this.ingoia.play();
		}
		VibrationSingleton.getInstance().vibra(100);
	}
	
	/**
	 * Like playRuota, sound only.
	 */
	public void playRuota2(){
		if(Utility.getSoundOn()){
			this.ruota2.play();
		}
	}

	
	
}
