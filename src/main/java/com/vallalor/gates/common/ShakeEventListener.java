/*
 * Turns accelerometer events into shake callbacks by counting strong readings inside a time window
 * that starts at the first of them. The count resets whenever a shake fires or the window runs
 * out.
 */
package com.vallalor.gates.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: MIN_MOVES readings, each at least MIN_FORCE
 * stronger than gravity, within MAX_DURATION milliseconds.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float MIN_FORCE = 10;
	private static final int MIN_MOVES = 3;
	private static final long MAX_DURATION = 1000;

	private OnShakeListener onShakeListener;
	private int moves = 0;
	private long firstMove;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		// Gravity is subtracted from the magnitude, so a reading of (0, 0, 20) gives about 10.19
		// and counts, while a device lying still gives about 0.
		final double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force < MIN_FORCE) {
			return;
		}
		final long now = SystemClock.uptimeMillis();
		// The window is timed from the first counted reading, not the latest: readings at 0, 600
		// and 1100 ms start over at 1100.
		if (moves == 0 || now - firstMove > MAX_DURATION) {
			moves = 0;
			firstMove = now;
		}
		moves++;
		if (moves >= MIN_MOVES) {
			// The count resets before the callback runs, so a fourth strong reading begins a fresh
			// count.
			moves = 0;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
