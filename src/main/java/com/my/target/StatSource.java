/*
 * Abstract holder of a stat list, with the duration supplied by the subclass. getStatsByType
 * returns a new list of entries whose type equals the argument, which must not be null.
 */
package com.my.target;

import java.util.ArrayList;

public abstract class StatSource {
    final ArrayList<Stat> stats = new ArrayList<>();

    public abstract int getDuration();

    public final ArrayList<Stat> getStatsByType(String type) {
        ArrayList<Stat> result = new ArrayList<>();
        for (Stat stat : this.stats) {
            if (type.equals(stat.type)) {
                result.add(stat);
            }
        }
        return result;
    }
}
