/*
 * Timed stat with an offset starting at 0 and a second percentage starting at -1.
 */
package com.my.target;

public final class PercentStat extends TimedStat {
    float offset;
    float percentValue2;

    PercentStat(String type, String data) {
        super(type, data);
        this.percentValue2 = -1;
        this.offset = 0;
    }
}
