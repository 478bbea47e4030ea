/*
 * Returns the seconds since construction or the last reset from SystemClock.elapsedRealtimeNanos,
 * which keeps counting through deep sleep.
 */
package com.ralnonex.schubidx;

import android.os.SystemClock;

/**
 * Measures the time since the last reset in seconds, on Android's clock.
 */
public class FrameTimer {

	private long startNanos;

	public FrameTimer() {
		reset();
	}

	public void reset() {
		startNanos = SystemClock.elapsedRealtimeNanos();
	}

	/**
	 * Reading the time does not reset the timer.
	 */
	public double elapsed() {
		// For example, 16,666,667 ns divide to about 0.0167 s.
		return (SystemClock.elapsedRealtimeNanos() - startNanos) / 1.0e9;
	}
}
