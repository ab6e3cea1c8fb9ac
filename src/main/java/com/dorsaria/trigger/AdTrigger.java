/*
 * Stores each ad trigger's fire count, last fire time and daily count in the "ad_triggers"
 * preferences, under keys prefixed with the trigger's name. canFire() compares these against the
 * TimeSpec limits and also asks the next chained AdTrigger. onFired() updates the records and
 * passes the fire down the chain. A subclass only has to supply its name and TimeSpec.
 */
package com.dorsaria.trigger;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.HSApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Trigger whose fires are stored under its name: it can fire while it is due, its TimeSpec's
 * interval, total and daily limits allow it, and so does the trigger chained after it.
 */
public abstract class AdTrigger extends Trigger {
	private static final String PREFS = "ad_triggers";

	@Override
	public boolean isDue() {
		return true;
	}

	public boolean isRepeatable() {
		return false;
	}

	private static SharedPreferences prefs() {
		return HSApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public int getCount() {
		return prefs().getInt(getName() + "_count", 0);
	}

	/**
	 * The daily count applies only while the stored "_day" string equals today's local date.
	 * Example: stored day 20240101 with count 3, read on a later day, gives 0.
	 */
	private int getTodayCount() {
		SharedPreferences prefs = prefs();
		return today().equals(prefs.getString(getName() + "_day", "")) ? prefs.getInt(getName() + "_day_count", 0) : 0;
	}

	public boolean canFire() {
		if (!isDue()) {
			return false;
		}
		TimeSpec spec = getTimeSpec();
		if (spec != null) {
			// With no recorded fire, last is 0, so the interval check passes.
			long last = prefs().getLong(getName() + "_last", 0L);
			if (spec.intervalMillis > 0 && System.currentTimeMillis() - last < spec.intervalMillis) {
				return false;
			}
			// A limit of zero or less turns that check off.
			if (spec.maxCount > 0 && getCount() >= spec.maxCount) {
				return false;
			}
			if (spec.maxPerDay > 0 && getTodayCount() >= spec.maxPerDay) {
				return false;
			}
		}
		Trigger next = getNextTrigger();
		// Only an AdTrigger next in the chain can veto; any other next trigger, or none, lets this
		// one fire.
		return !(next instanceof AdTrigger) || ((AdTrigger) next).canFire();
	}

	@Override
	public void onFired() {
		// Read before the write, so a new day starts again from 1.
		int todayCount = getTodayCount();
		prefs().edit().putInt(getName() + "_count", getCount() + 1)
				.putLong(getName() + "_last", System.currentTimeMillis())
				.putString(getName() + "_day", today())
				.putInt(getName() + "_day_count", todayCount + 1).apply();
		Trigger next = getNextTrigger();
		if (next != null) {
			next.onFired();
		}
	}
}
