package com.dorsaria.trigger;

public abstract class Trigger {
	/**
	 * Plain mutable holder; the fields are public and not validated.
	 */
	public static final class TimeSpec {
		public long timeMillis;
		public int hourOfDay;
		public int dayInterval;

		public TimeSpec() {
			// Intentionally empty
		}

		public TimeSpec(long timeMillis, int hourOfDay, int dayInterval) {
			this.timeMillis = timeMillis;
			this.hourOfDay = hourOfDay;
			this.dayInterval = dayInterval;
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
