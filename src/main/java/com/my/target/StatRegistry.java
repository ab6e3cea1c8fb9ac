/*
 * Sorts stats into four collections by runtime class and merges other registries into this one.
 * addStat routes each stat. merge copies another registry's stats and, when a positive duration is
 * given, first converts percentage positions into absolute values. Getters return copies of the
 * collections, but the stat objects inside are shared.
 */
package com.my.target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class StatRegistry {
    /**
     * Stat does not override equals, so these sets drop only the same object added twice.
     */
    final Set<Stat> stats = new HashSet();
    final Set<ProgressStat> progressStats = new HashSet();
    private final ArrayList<DurationStat> timedStats = new ArrayList();
    private final ArrayList<PercentStat> percentStats = new ArrayList();

    StatRegistry() {
    }

    public final ArrayList<DurationStat> getTimedStats() {
        return new ArrayList(this.timedStats);
    }

    public final ArrayList<Stat> getStatsByType(String type) {
        ArrayList<Stat> result = new ArrayList();

        for (Stat stat : this.stats) {
            if (type.equals(stat.type)) {
                result.add(stat);
            }
        }

        return result;
    }

    public final void addStat(Stat stat) {
        // ProgressStat is tested first. DurationStat is tested before PercentStat; both extend
        // TimedStat.
        if (stat instanceof ProgressStat) {
            this.progressStats.add((ProgressStat) stat);
        } else if (stat instanceof DurationStat) {
            DurationStat durationStat = (DurationStat) stat;
            int insertionPoint;
            if (this.timedStats.isEmpty()) {
                this.timedStats.add(durationStat);
                return;
            }
            // Keep the list ordered by descending value
            for (insertionPoint = this.timedStats.size(); insertionPoint > 0 && this.timedStats.get(insertionPoint - 1).value < durationStat.value; insertionPoint--) {
            }
            // The scan runs from the end, so the new stat goes after every entry whose value is
            // not less than its own. Values 5 and 3 plus a new 4 give 5, 4, 3, and a tie lands
            // after the existing equal entry.
            this.timedStats.add(insertionPoint, durationStat);
        } else if (stat instanceof PercentStat) {
            this.percentStats.add((PercentStat) stat);
        } else {
            this.stats.add(stat);
        }
    }

    public final void merge(StatRegistry registry, float duration) {
        this.stats.addAll(new HashSet(registry.stats));
        this.percentStats.addAll(registry.getPercentStats());
        // With no positive duration, progress stats are copied as they are, and timed stats are
        // re-inserted in sorted order without conversion.
        if (duration <= 0.0f) {
            this.progressStats.addAll(registry.getProgressStats());
            for (DurationStat durationStat : registry.getTimedStats()) {
                addStat(durationStat);
            }
        } else {
            for (ProgressStat progressStat : registry.getProgressStats()) {
                if (progressStat.percentValue >= 0.0f) {
                    // For example, percentValue 25 with duration 8 gives value 2. percentValue
                    // then becomes -1, so a later merge does not convert it again. The objects
                    // belong to both registries, so the source registry sees the change.
                    progressStat.value = (progressStat.percentValue * duration) / 100.0f;
                    progressStat.percentValue = -1.0f;
                }
                addStat(progressStat);
            }
            for (DurationStat durationStat : registry.getTimedStats()) {
                // addStat still routes by runtime class, so this stat lands in the sorted timed
                // list.
                TimedStat timedStat = durationStat;
                if (timedStat.percentValue >= 0.0f) {
                    timedStat.value = (timedStat.percentValue * duration) / 100.0f;
                    timedStat.percentValue = -1.0f;
                }
                addStat(timedStat);
            }
        }
    }

    public final ArrayList<PercentStat> getPercentStats() {
        return new ArrayList(this.percentStats);
    }

    public final Set<ProgressStat> getProgressStats() {
        return new HashSet(this.progressStats);
    }
}
