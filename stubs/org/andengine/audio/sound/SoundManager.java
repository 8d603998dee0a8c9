/* Stand-in for AndEngine GLES2's SoundManager: with no audio device it keeps a log of what played. */
package org.andengine.audio.sound;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
	private final List<String> mPlayed = new ArrayList<String>();

	/** The asset paths of the sounds played, oldest first. */
	public List<String> getPlayed() {
		return mPlayed;
	}
}
