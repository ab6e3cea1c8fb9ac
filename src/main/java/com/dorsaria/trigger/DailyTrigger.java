package com.dorsaria.trigger;

/**
 * Repeats indefinitely with no follow-up trigger.
 */
public final class DailyTrigger extends AdTrigger {
	@Override
	public final boolean isRepeatable() {
		return true;
	}

	@Override
	public final String getName() {
		return "DailyTrigger";
	}

	@Override
	public final Trigger getNextTrigger() {
		return null;
	}

	@Override
	public final TimeSpec getTimeSpec() {
		// No interval, no total limit, once a day.
		return new TimeSpec(0L, 0, 1);
	}
}
