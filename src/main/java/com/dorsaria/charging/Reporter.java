/*
 * Logs an analytics event named key, passing key and the boolean's text as values.
 */
package com.dorsaria.charging;

import net.vallara.common.analytics.AnalyticsManager;

public final class Reporter {
	public static void report(String key, boolean value) {
		String[] values = {key, String.valueOf(value)};
		AnalyticsManager.logEvent(key, values);
	}
}
