/*
 * Stat with an order, an absolute value and a percent value; the value and percent value are -1
 * until set.
 */
package com.my.target;

public abstract class TimedStat extends Stat {
    int order;
    float value;
    float percentValue;

    TimedStat(String type, String data) {
        super(type, data);
        this.value = -1;
        this.percentValue = -1;
    }
}
