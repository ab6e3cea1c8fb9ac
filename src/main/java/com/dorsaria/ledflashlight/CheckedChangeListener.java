/*
 * Stateless single-instance listener that passes each new checked state of any compound button it
 * is attached to on to SettingsActivity.setFeatureEnabled.
 */
package com.dorsaria.ledflashlight;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    static final android.widget.CompoundButton.OnCheckedChangeListener instance = new CheckedChangeListener();

    private CheckedChangeListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsActivity.setFeatureEnabled(isChecked);
    }
}
