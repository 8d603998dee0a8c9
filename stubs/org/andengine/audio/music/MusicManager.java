/* Stand-in for AndEngine GLES2's MusicManager. */
package org.andengine.audio.music;

public class MusicManager {
}
