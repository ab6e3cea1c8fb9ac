/*
 * Tracking entry made of a type and a data string. The getStatsByType methods select entries by
 * exact type match.
 */
package com.my.target;

public class Stat {
    final String type;
    final String data;

    protected Stat(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public static Stat createStat(String type, String data) {
        return new Stat(type, data);
    }
}
