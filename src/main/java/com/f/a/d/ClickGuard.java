/*
 * Rejects a tap that comes too soon after the last accepted one.
 */
package com.f.a.d;

/**
 * The SDK's repeat-click guard: allowClick() is true when the previous accepted click lies more than
 * half a second back (and then takes this click as the new one), false for a repeated tap.
 */
public class ClickGuard {
	private static final long MIN_INTERVAL = 500;
	private static long lastClickTime;

	public static synchronized boolean allowClick() {
		long now = System.currentTimeMillis();
		// The state is static and shared by all callers, and lastClickTime starts at 0, so the
		// first call passes. Example: after a tap accepted at 1000 ms, a tap at 1400 is refused
		// and does not move the time, while a tap at 1500 passes.
		if (now - lastClickTime < MIN_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
