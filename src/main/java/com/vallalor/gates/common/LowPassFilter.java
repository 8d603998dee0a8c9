package com.vallalor.gates.common;

/**
 * Smooths sensor readings: each value moves a fixed share of the way from the previous smoothed
 * value towards the new reading.
 */
public class LowPassFilter {

	private static final float ALPHA = 0.25f;

	/**
	 * Returns a new array; prev is left as it is.
	 */
	public static float[] filter(float[] input, float[] prev) {
		final float[] output = new float[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = prev[i] + ALPHA * (input[i] - prev[i]);
		}
		return output;
	}
}
