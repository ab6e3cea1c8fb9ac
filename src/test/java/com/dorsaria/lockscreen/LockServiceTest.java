/*
 * Follows the lock screen from its settings switch to the screen itself. Clicking the holder row
 * flips the switch and the stored flag, and starts or stops LockService. A created service answers
 * an ACTION_SCREEN_ON event by starting LockScreenActivity. The tests count started activities
 * through Robolectric's queue, and each getNextStartedActivity call takes one entry from it.
 */
package com.dorsaria.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.dorsaria.ledflashlight.LockScreenSettingsActivity;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.util.LockScreenPrefs;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.events.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = HSApplication.class)
public class LockServiceTest {

    @Test
    public void settingsSwitchStartsTheServiceWhichShowsTheLockScreenOnScreenOn() {
        Application app = (Application) HSApplication.getAppContext();
        LockScreenSettingsActivity settings = Robolectric.buildActivity(LockScreenSettingsActivity.class).setup().get();
        // The click goes to the holder row, not to the switch, so the holder's handler must update
        // the switch.
        settings.findViewById(R.id.lock_screen_display_holder).performClick();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.lock_screen_display_settings_switch)).isChecked());
        assertTrue(LockScreenPrefs.isLockScreenEnabled());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());

        // Only onCreate runs. The screen-on handling checked below must therefore be registered by
        // that point.
        Robolectric.buildService(LockService.class, service).create();
        EventManager.post("ACTION_SCREEN_ON");
        // The event is handled on the main looper, so idling is needed before the started activity
        // can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        // A non-empty time text shows that setup filled the lock screen's clock.
        assertFalse(((TextView) lockScreen.findViewById(R.id.lock_screen_time)).getText().toString().isEmpty());

        // A second click toggles the setting back off, so a stop of the same service is expected.
        settings.findViewById(R.id.lock_screen_display_holder).performClick();
        assertFalse(LockScreenPrefs.isLockScreenEnabled());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aDestroyedServiceNoLongerOpensTheLockScreen() {
        Application app = (Application) HSApplication.getAppContext();
        // Enables the lock screen directly, since no settings screen is opened in this test.
        LockScreenPrefs.setLockScreenEnabled(true);
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();
        int whileRunning = lockScreensOpenedOnScreenOn(app);
        service.destroy();
        // Compares with the count before destroy rather than with zero, so other code opening
        // screens on the same event does not affect the result. For example, 2 openings while
        // running must drop to 1.
        assertEquals(whileRunning - 1, lockScreensOpenedOnScreenOn(app));
    }

    /**
     * Posts one screen-on event, runs the main looper and drains the whole started-activity queue
     * while counting it, which leaves the queue empty for the next call.
     */
    private static int lockScreensOpenedOnScreenOn(Application app) {
        EventManager.post("ACTION_SCREEN_ON");
        ShadowLooper.idleMainLooper();
        int opened = 0;
        while (shadowOf(app).getNextStartedActivity() != null) opened++;
        return opened;
    }
}
