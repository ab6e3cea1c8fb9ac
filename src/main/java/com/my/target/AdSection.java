/*
 * Node in a tree of ad sections. Each node holds its child sections, companion banners, stat lists
 * and playback settings. The fields are package-visible and are filled in by other code after
 * create.
 */
package com.my.target;

import java.util.ArrayList;

public final class AdSection {
    boolean autoPlay;
    ArrayList<CompanionBanner> companions;
    /**
     * addChild does not set this, so linking a child back to its parent is left to the caller.
     */
    AdSection parent;
    int position;
    boolean muted;
    /**
     * These wrapper Booleans start as null, so each can hold a third state besides true and false.
     */
    Boolean skippable;
    Boolean replayable;
    Boolean persistent;
    Boolean closable;
    Boolean looping;
    final String name;
    final ArrayList<AdSection> children;
    ArrayList<Stat> stats;
    final ArrayList<Stat> allStats;
    final StatRegistry statRegistry;
    String type;
    private int depth;
    int duration;
    float startTime;
    float endTime;
    float progress;
    int index;

    private AdSection(String name) {
        this.children = new ArrayList();
        this.allStats = new ArrayList();
        this.statRegistry = new StatRegistry();
        // -1 marks these numeric fields as not yet set.
        this.position = -1;
        this.depth = -1;
        this.duration = -1;
        this.startTime = -1;
        this.endTime = -1;
        this.progress = -1;
        this.name = name;
    }

    public static AdSection create(String name) {
        return new AdSection(name);
    }

    public final ArrayList<Stat> getStats() {
        // Returns a copy of stats, or null when stats was never assigned. allStats is a separate
        // list and is not consulted here.
        return this.stats != null ? new ArrayList(this.stats) : null;
    }

    public final void addChild(AdSection slot) {
        this.children.add(slot);
    }

    /**
     * Filters allStats, not stats. type must be non-null, or equals throws NullPointerException.
     */
    public final ArrayList<Stat> getStatsByType(String type) {
        ArrayList<Stat> list = new ArrayList();

        for (Stat stat : this.allStats) {
            if (type.equals(stat.type)) {
                list.add(stat);
            }
        }

        return list;
    }
}
