/*
 * Inflates one settings row into the holder and sets its switch from the stored charging-screen
 * value. A tap anywhere on the row flips the switch and sends the new value both to
 * ChargingScreenManager and to the preference that ChargingScreenSettings reads.
 */
package com.tormerio.chargingalert;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoria.chargingad.ChargingScreenManager;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.charging.ChargingScreenSettings;
import com.tormerio.charging.ChargingSettings;

/**
 * Fills the charging settings screen: one row with the charging-screen switch.
 */
final class SettingsViewBuilder {
    static void addSettings(ViewGroup holder) {
        // With attachToRoot false, the row gets the holder's layout params but is not attached, so
        // the addView at the end is what adds it.
        View row = LayoutInflater.from(holder.getContext()).inflate(R.layout.charging_settings_row, holder, false);
        final SwitchCompat chargingScreenSwitch = (SwitchCompat) row.findViewById(R.id.charging_screen_settings_switch);
        chargingScreenSwitch.setChecked(ChargingScreenSettings.isEnabled());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is on the whole row, so the new value is taken as the opposite of
                // the switch's current check.
                boolean enabled = !chargingScreenSwitch.isChecked();
                chargingScreenSwitch.setChecked(enabled);
                ChargingScreenManager.getInstance().setChargingScreenEnabled(enabled);
                ChargingSettings.setEnabled(enabled);
            }
        });
        holder.addView(row);
    }
}
