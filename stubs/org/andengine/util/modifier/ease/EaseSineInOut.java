/* Stand-in for AndEngine GLES2's EaseSineInOut easing curve. */
package org.andengine.util.modifier.ease;

public class EaseSineInOut implements IEaseFunction {
	private static EaseSineInOut INSTANCE;

	public static EaseSineInOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseSineInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		return (float) (-0.5f * (Math.cos(Math.PI * pSecondsElapsed / pDuration) - 1));
	}
}
