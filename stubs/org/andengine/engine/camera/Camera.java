/* Stand-in for AndEngine GLES2's Camera: the part of the scene that the screen shows. */
package org.andengine.engine.camera;

public class Camera {
	private final float mWidth, mHeight;

	/** The shown area starts at the scene's origin, so pX and pY are taken as 0. */
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}
