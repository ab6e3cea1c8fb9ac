/*
 * Plain holder that pairs an event name and a timestamp with a string value.
 */
package net.vallara.ads.base.log;

public final class LogRecord {
    public String name;

    public long timestamp;
    String value;
}
