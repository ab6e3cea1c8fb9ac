package com.tormerio.app.alerts.impl;

import com.tormerio.commons.utils.HSPreferenceHelper;

/**
 * The app's alerts by name: whether each may still show (kept across launches) and whether
 * alerts show in this session at all.
 */
public class AlertManager {
    private static final AlertManager INSTANCE = new AlertManager();
    private static final String PREF_KEY_PREFIX = "hs.app.alerts.ENABLED.";

    public boolean showAlerts = true;

    public static AlertManager getInstance() {
        return INSTANCE;
    }

    public Alert getAlert(String name) {
        return new Alert(name, HSPreferenceHelper.getDefault().getBoolean(PREF_KEY_PREFIX + name, true));
    }

    public void updateAlert(Alert alert) {
        HSPreferenceHelper.getDefault().putBoolean(PREF_KEY_PREFIX + alert.name, alert.enabled);
    }
}
