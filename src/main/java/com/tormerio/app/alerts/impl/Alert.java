package com.tormerio.app.alerts.impl;

/** One configured alert (such as "RateAlert") and whether it may still show. */
public class Alert {
    public final String name;
    public boolean enabled;

    Alert(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
