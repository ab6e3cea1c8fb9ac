/*
 * Pairs an integer code with a text label that toString returns; the no-argument form is code -1
 * with label "none".
 */
package com.my.target;

public final class StatusCode {
    public final int code;
    private final String label;

    public StatusCode() {
        this.code = -1;
        this.label = "none";
    }

    StatusCode(String str, int i) {
        this.label = str;
        this.code = i;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
