/*
 * Click listener that flips the settings activity's feature switch, so a click on the view it is
 * attached to toggles that switch.
 */
package com.dorsaria.ledflashlight;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private final SettingsActivity settingsActivity;

    ToggleClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        settingsActivity.featureSwitch.toggle();
    }
}
