/* Stand-in for AndEngine GLES2's ScreenOrientation. */
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
