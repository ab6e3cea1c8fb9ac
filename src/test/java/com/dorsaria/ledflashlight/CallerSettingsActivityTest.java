/*
 * Checks the caller reminder switch. Checking it opens the reminder dialog activity. The dialog's
 * open-settings event, posted through the event manager, enables the reminder and requests the
 * phone-state permission. Unchecking the switch turns the reminder off again.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.SwitchCompat;

import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.commons.events.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallerSettingsActivityTest {

    @Test
    public void turnsTheReminderOnAskingForPhoneStateAndOffAgain() {
        CallerSettingsActivity screen = Robolectric.buildActivity(CallerSettingsActivity.class).setup().get();
        SwitchCompat toggle = (SwitchCompat) screen.findViewById(R.id.reminder_display_settings_switch);

        toggle.setChecked(true);
        // Checking the switch alone only opens the dialog, and the reminder preference is read
        // only after the dialog's event.
        assertEquals(ReminderDialogActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The test posts the dialog's event itself instead of running the dialog activity, then
        // drains the main looper so the screen's handler runs.
        EventManager.post(ReminderDialogActivity.ACTION_OPEN_SETTINGS);
        ShadowLooper.idleMainLooper();
        assertTrue(ToolbarPrefs.isCallReminderEnabled());
        // Only the first permission of the most recent request is checked.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        toggle.setChecked(false);
        // Turning the reminder off needs neither the dialog nor looper time.
        assertFalse(ToolbarPrefs.isCallReminderEnabled());
    }
}
