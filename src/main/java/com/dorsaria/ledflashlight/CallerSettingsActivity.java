/*
 * A settings screen for the call reminder. On creation it sets up an AdController and shows a
 * full-screen ad, then links a switch to the reminder flag in ToolbarPrefs and to the
 * READ_PHONE_STATE permission. The first time the switch is turned on, it opens
 * ReminderDialogActivity instead of enabling the reminder. That dialog answers through
 * EventManager events, which onReceive turns into enabling the reminder or unchecking the switch.
 * onStart and onStop compare the flag to log at most one change event per visible period.
 */
package com.dorsaria.ledflashlight;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.selvivo.util.Permissions;
import com.selvivo.util.PrefsHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.ledflashlight.panel.R;

public class CallerSettingsActivity extends com.tormerio.app.framework.activity.HSAppCompatActivity implements EventListener {

    private SwitchCompat reminderSwitch;
    /**
     * Snapshot taken in onStart and compared in onStop.
     */
    private boolean callReminderEnabledOnStart;
    AdController ads = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caller_settings_activity);

        ads = new AdController(this);
        // Ads are set up before showInterstitial, which does nothing while ads is null.
        ads.initAds(true);

        showInterstitial();


        Toolbar appBar = (Toolbar) findViewById(R.id.lock_settings_toolbar);
        appBar.setTitle(R.string.settings_activity_call_remind);
        appBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_bgn));
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        reminderSwitch = (SwitchCompat) findViewById(R.id.reminder_display_settings_switch);

        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The flag defaults to true, so only the first switch-on ever opens the dialog
                    // and clears the flag; every later switch-on calls enableCallReminder
                    // directly.
                    if (PrefsHelper.get("prefs_default_main").getBoolean("reminder_toggle_first", true)) {
                        PrefsHelper.get("prefs_default_main").putBoolean("reminder_toggle_first", false);
                        ReminderDialogActivity.show(CallerSettingsActivity.this);
                    } else {
                        enableCallReminder();
                    }
                } else {
                    // Turning the switch off clears only the flag; a granted permission stays
                    // granted.
                    ToolbarPrefs.setCallReminderEnabled(false);
                }
            }
        });

        // Both listeners are added in onCreate and removed in onDestroy through removeObserver.
        EventManager.addListener(ReminderDialogActivity.ACTION_OPEN_SETTINGS, this);
        EventManager.addListener(ReminderDialogActivity.ACTION_TURN_OFF, this);

    }

    public void showInterstitial() {
        if (ads != null)
            ads.displayFullScreenAd();
    }


    /**
     * The flag is set to true before the permission check, so it stays true while a request is
     * pending; onRequestPermissionsResult clears it if the request is denied. The "Type" field is
     * "New" for app version code 68 or above, otherwise "Upgrade".
     */
    private void enableCallReminder() {
        EventLogger.logEvent("Flashlight_Settings_CallReminder_Open_Clicked");
        ToolbarPrefs.setCallReminderEnabled(true);
        if (hasPhoneStatePermission()) {
            ToolbarPrefs.setCallReminderEnabled(true);
            EventLogger.logEvent2("Flashlight_Settings_CallReminder_Open_Success");
        } else {
            boolean isNew = HSApplication.getUpdateInfo().appVersionCode >= 68;
            EventLogger.logEvent2("Flashlight_Phone_Alert_Show", "From", "Settings", "Count", new PermissionTrigger().getCount() + "", "Type", isNew ? "New" : "Upgrade");
            Permissions.requestPermissions(CallerSettingsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private boolean hasPhoneStatePermission() {
        return Permissions.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onReceive(final String eventId, final HSBundle event) {
        if (ReminderDialogActivity.ACTION_OPEN_SETTINGS.equals(eventId)) {
            enableCallReminder();
        } else if (ReminderDialogActivity.ACTION_TURN_OFF.equals(eventId)) {
            // setChecked(false) also runs the change listener, which clears the reminder flag.
            reminderSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(this, permissions, grantResults);
        // An empty grantResults, as with an interrupted request, counts as a denial and clears the
        // flag. The request code is not checked.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            boolean isNew = HSApplication.getUpdateInfo().appVersionCode >= 68;
            EventLogger.logEvent2("Flashlight_Phone_Alert_Allow", "From", "Settings", "Count", new PermissionTrigger().getCount() + "", "Type", isNew ? "New" : "Upgrade");
            EventLogger.logEvent2("Flashlight_Settings_CallReminder_Open_Success");
        } else {
            ToolbarPrefs.setCallReminderEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch shows on only when the flag and the permission are both set. A change here
        // fires the listener, so checking it again runs enableCallReminder.
        reminderSwitch.setChecked(ToolbarPrefs.isCallReminderEnabled() && hasPhoneStatePermission());
    }

    @Override
    protected void onDestroy() {
        EventManager.removeObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        callReminderEnabledOnStart = ToolbarPrefs.isCallReminderEnabled();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No event is logged when the flag ends where it started, for example when it is turned on
        // and off again.
        boolean callReminderEnabledOnStop = ToolbarPrefs.isCallReminderEnabled();
        if (callReminderEnabledOnStart != callReminderEnabledOnStop) {
            if (callReminderEnabledOnStop) {
                EventLogger.logEvent("Flashlight_CallReminderEnabled_FromSettings");
            } else {
                EventLogger.logEvent("Flashlight_CallReminderDisabled_FromSettings");
            }
        }
    }
}
