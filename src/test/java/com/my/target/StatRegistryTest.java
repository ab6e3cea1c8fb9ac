/*
 * Checks that merging a companion StatRegistry with no duration keeps every timed stat, and orders
 * the combined list by value from high to low.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

public class StatRegistryTest {

    /**
     * Builds a timed stat with only its value set, the field the ordering is checked on.
     */
    private static DurationStat timed(float value) {
        DurationStat stat = new DurationStat("playheadReachedValue", "");
        stat.value = value;
        return stat;
    }

    @Test
    public void mergeWithoutDurationKeepsTimedStatsInDescendingOrder() {
        StatRegistry registry = new StatRegistry();
        registry.addStat(timed(5));
        registry.addStat(timed(1));
        StatRegistry companion = new StatRegistry();
        companion.addStat(timed(3));

        // A duration of 0.0 is the no-duration case; values 5 and 1 plus the companion's 3 should
        // come back as 5, 3, 1.
        registry.merge(companion, 0.0f);

        ArrayList<DurationStat> timedStats = registry.getTimedStats();
        assertEquals(3, timedStats.size());
        assertEquals(5, timedStats.get(0).value, 0);
        assertEquals(3, timedStats.get(1).value, 0);
        assertEquals(1, timedStats.get(2).value, 0);
    }
}
