package com.dorsaria.charging;

import net.vallara.common.analytics.AnalyticsLogger;

public final class Reporter {
	/**
	 * Logs one analytics event per call.
	 */
	public static void report(String key, boolean value) {
		String[] values = {key, String.valueOf(value)};
		AnalyticsLogger.logEvent(key, values);
	}
}
