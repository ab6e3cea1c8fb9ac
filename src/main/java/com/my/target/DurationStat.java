/*
 * Timed stat with an ended marker that starts false. StatRegistry keeps these sorted by value.
 */
package com.my.target;

public final class DurationStat extends TimedStat {
    boolean ended;

    DurationStat(String type, String data) {
        super(type, data);
    }
}
