/*
 * Stand-in for AndEngine GLES2's AccelerationData: an accelerometer reading turned to screen axes
 * for a portrait screen, so that x grows to the right and y downwards (a device held upright
 * gives y = 9.81).
 */
package org.andengine.input.sensor.acceleration;

public class AccelerationData {
	private final float[] mValues = new float[2];

	public void setValues(final float[] pValues) {
		mValues[0] = -pValues[0];
		mValues[1] = pValues[1];
	}

	public float getX() {
		return mValues[0];
	}

	public float getY() {
		return mValues[1];
	}
}
