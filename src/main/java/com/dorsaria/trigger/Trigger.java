package com.dorsaria.trigger;

public abstract class Trigger {
	/**
	 * Plain mutable holder; the fields are public and not validated. A 0 means no limit.
	 */
	public static final class TimeSpec {
		public long intervalMillis;
		public int maxCount;
		public int maxPerDay;

		public TimeSpec() {
			// Intentionally empty
		}

		public TimeSpec(long intervalMillis, int maxCount, int maxPerDay) {
			this.intervalMillis = intervalMillis;
			this.maxCount = maxCount;
			this.maxPerDay = maxPerDay;
		}
	}

	/**
	 * The base hook does nothing; subclasses may override it.
	 */
	public void onFired() {
		// Intentionally empty
	}

	public abstract boolean isDue();

	public abstract String getName();

	public abstract Trigger getNextTrigger();

	public abstract TimeSpec getTimeSpec();
}
