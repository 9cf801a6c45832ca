package com.dravenex.emupsxxl.system;

/**
 * Counts frames and gives the rate over the last completed period of at least one second.
 */
public class Statistics {
	private static final long PERIOD_NS = 1000000000L;

	private long periodStart = -1;
	private int frames;
	private double updatesPerSecond;

	/**
	 * Call once per frame. The first call only starts the period; each later call counts the frame
	 * that ends at nanoTime. Returns true when a period has just completed.
	 */
	public boolean frame(long nanoTime) {
		if (periodStart < 0) {
			periodStart = nanoTime;
			return false;
		}
		frames++;
		long elapsed = nanoTime - periodStart;
		if (elapsed < PERIOD_NS) return false;

		updatesPerSecond = frames / (elapsed / 1e9);
		frames = 0;
		periodStart = nanoTime;
		return true;
	}

	public double getUpdatesPerSecond() {
		return updatesPerSecond;
	}
}
