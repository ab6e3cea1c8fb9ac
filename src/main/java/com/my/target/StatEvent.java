/*
 * "onStat" event holding a list of URLs and a type. The list is kept as passed.
 */
package com.my.target;

import java.util.List;

public final class StatEvent extends BaseEvent {
    public final List<String> stats;
    private String type;

    public StatEvent(List<String> urls, String type) {
        super("onStat");
        this.stats = urls;
        this.type = type;
    }
}
