/*
 * A settings screen with one switch that mirrors and edits the lock-screen preference in
 * LockScreenPrefs. onCreate picks a layout by screen size and adds a toolbar with an up button
 * only on screens that are not large. It then wires the holder row so that a tap flips both the
 * switch and the stored value. onResume re-reads the preference into the switch. onStart records
 * the value, and onStop logs an analytics event only when the value differs from that record.
 */
package com.dorsaria.ledflashlight;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tormerio.app.analytics.Analytics;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.util.DisplayUtils;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.dorsaria.util.LockScreenPrefs;
import com.dorsaria.ledflashlight.panel.R;

public class LockScreenSettingsActivity extends HSAppCompatActivity {
    /**
     * The value captured in onStart. onStop compares against it, so toggling twice in one visit
     * logs nothing.
     */
    private boolean lockScreenEnabledAtStart;
    private SwitchCompat lockScreenSwitch;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initDisplaySettings(ViewGroup group) {
        // View.findViewById also matches the view itself, so the holder row found by its own id in
        // onCreate is the same group passed in here.
        lockScreenSwitch = (SwitchCompat) group.findViewById(R.id.lock_screen_display_settings_switch);
        lockScreenSwitch.setChecked(LockScreenPrefs.isLockScreenEnabled());

        ((RelativeLayout) group.findViewById(R.id.lock_screen_display_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the negation of the switch's current state. It is written to
                // both the switch and the preference so the two stay in step.
                boolean isChecked = false;
                if (!lockScreenSwitch.isChecked()) {
                    isChecked = true;
                }
                lockScreenSwitch.setChecked(isChecked);
                LockScreenPrefs.setLockScreenEnabled(isChecked);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Large screens get a layout with no toolbar, and the support action bar is set up only in
        // the other branch.
        if (DisplayUtils.isLargeScreen()) {
            setContentView(R.layout.lock_settings_activity_no_toolbar);
        } else {
            setContentView(R.layout.lock_settings_activity);
            PanelUtils.applyTranslucentStatusBar(this);
            Toolbar toolbar = (Toolbar) findViewById(R.id.lock_settings_toolbar);
            toolbar.setTitle(R.string.settings_activity_lock_screen_settings);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_bgn));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // display settings
        initDisplaySettings((ViewGroup) findViewById(R.id.lock_screen_display_holder));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The home (up) item just finishes the activity; every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch is assigned in onCreate, which runs before onResume, so it is set by this
        // point. Re-reading here picks up changes made while the screen was away.
        lockScreenSwitch.setChecked(LockScreenPrefs.isLockScreenEnabled());
    }

    @Override
    protected void onStart() {
        super.onStart();
        lockScreenEnabledAtStart = LockScreenPrefs.isLockScreenEnabled();
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean lockScreenEnabledAtEnd = LockScreenPrefs.isLockScreenEnabled();
        if (lockScreenEnabledAtStart != lockScreenEnabledAtEnd) {
            if (lockScreenEnabledAtEnd) {
                Analytics.logEvent("Flashlight_LockScreenEnabled_FromSettings");
            } else {
                Analytics.logEvent("Flashlight_LockScreenDisabled_FromSettings");
            }
        }
    }
}
