/*
 * Base activity that adjusts the navigation bar once its window is attached, and reports the
 * activity as active or inactive to the Autopilot logger as it starts and stops.
 */
package com.dorsaria.base;

import android.support.v7.app.AppCompatActivity;

import com.dorsaria.charging.UiUtils;

import net.vallara.autopilot.AutopilotLogger;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiUtils.adjustNavigationBar(this);
    }

    @Override
    public void onStart() {
        // logExtendedActive here and logExtendedDeactive in onStop must stay paired across every
        // subclass.
        super.onStart();
        AutopilotLogger.logExtendedActive();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs after super.onStop, mirroring onStart.
        AutopilotLogger.logExtendedDeactive();
    }
}
