package com.tormerio.chargingreport;

/**
 * Receiver for analytics events. The varargs form attaches extra key strings to a single event.
 */
public interface EventTracker {
	/**
	 * 记录一次事件
	 * @param name      事件名
	 */
	void logEvent(String name, boolean logFlurry);

	/**
	 * 记录一次事件
	 * @param name      事件名
	 */
	void logEvent(String name, boolean logFlurry, String... flurryKey);

	void flush();
}
