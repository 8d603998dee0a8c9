/* Stand-in for AndEngine GLES2's Sound: playing it is recorded in its SoundManager. */
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final String mAssetPath;

	Sound(final SoundManager pSoundManager, final String pAssetPath) {
		mSoundManager = pSoundManager;
		mAssetPath = pAssetPath;
	}

	public void play() {
		mSoundManager.getPlayed().add(mAssetPath);
	}
}
