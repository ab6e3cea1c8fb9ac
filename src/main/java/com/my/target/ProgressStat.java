/*
 * Stat of type "playheadReachedValue" with an absolute value and a percent value, both -1 until
 * set. StatRegistry.merge turns a non-negative percent into an absolute value once a duration is
 * known.
 */
package com.my.target;

public final class ProgressStat extends Stat {
    public float value;
    public float percentValue;

    private ProgressStat(String data) {
        super("playheadReachedValue", data);
        this.value = -1;
        this.percentValue = -1;
    }

    public static ProgressStat createProgressStat(String data) {
        return new ProgressStat(data);
    }

    @Override
    public final String toString() {
        // Prints both values, for example ProgressStat{value=2.0, pvalue=-1.0}.
        final StringBuilder sb = new StringBuilder("ProgressStat{");
        sb.append("value=").append(this.value);
        sb.append(", pvalue=").append(this.percentValue);
        sb.append('}');
        return sb.toString();
    }
}
