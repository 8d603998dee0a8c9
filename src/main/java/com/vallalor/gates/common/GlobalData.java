package com.vallalor.gates.common;

/**
 * Values shared between scenes: the compass bearing in whole degrees, 0 to 359.
 */
public class GlobalData {

	private static int bearing;

	public static int getBearing() {
		return bearing;
	}

	public static void setBearing(int bearing) {
		GlobalData.bearing = bearing;
	}
}
