package com.vallalor.gates.common;

import android.os.SystemClock;

/**
 * A throttle: checkValidity is true on its first call, then only once PERIOD has passed since the
 * last call that returned true.
 */
public class CoolDown {

	private static final long PERIOD = 2000;

	private static CoolDown sharedInstance;

	private long lastValid;
	private boolean used = false;

	public static CoolDown getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new CoolDown();
		}
		return sharedInstance;
	}

	public boolean checkValidity() {
		final long now = SystemClock.uptimeMillis();
		if (!used || now - lastValid >= PERIOD) {
			used = true;
			lastValid = now;
			return true;
		}
		return false;
	}
}
