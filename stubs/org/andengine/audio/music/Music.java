/* Stand-in for AndEngine GLES2's Music: with no audio device it keeps whether it is playing. */
package org.andengine.audio.music;

public class Music {
	private final String mAssetPath;
	private boolean mPlaying, mLooping;

	Music(final String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public String getAssetPath() {
		return mAssetPath;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		mLooping = pLooping;
	}

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public void resume() {
		mPlaying = true;
	}
}
