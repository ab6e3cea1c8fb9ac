/*
 * Drives two charging-screen paths under Robolectric. The first is the charging alert, which opens
 * a full-screen guide whose enable button turns the alert setting on. The second is the
 * lock-screen helper, which must not ask to dismiss a secure keyguard. The guide test writes its
 * switch into the live app config and its click count and install time into the preference store,
 * so it relies on those shared stores. The After hook removes the config entry so later tests in
 * the same process see no guide.
 */
package com.dorsaria.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.charging.ChargingAlertSettings;
import com.tormerio.chargingalert.ChargingAlertFullScreenActivity;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargingHelperTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> application() {
        // The config map is the live one, so puts and removes made here change the configuration
        // that the code under test reads.
        Map<String, Object> config = (Map<String, Object>) HSConfig.getConfigMap();
        // If the entry is missing or is not a map, an empty mutable map is put in its place so
        // that callers can always add and remove keys on it.
        if (!(config.get("Application") instanceof Map)) {
            config.put("Application", new HashMap<String, Object>());
        }
        return (Map<String, Object>) config.get("Application");
    }

    @After
    public void dropGuideConfig() {
        // This runs after every test, including one that never added the entry, and then does
        // nothing.
        application().remove("FeaturesGuide");
    }

    @Test
    public void theChargingAlertOpensTheGuideWhoseEnableButtonTurnsTheAlertOn() {
        // The on-charging guide is on; the cable report (new users, in the Autopilot defaults) is
        // the charging feature, while the improver stays off (no clicks on it, so the guide has
        // something to offer); the app was installed five hours ago, past the 4-hour delay.
        application().put("FeaturesGuide", Collections.singletonMap("ChargingGuide",
                Collections.singletonMap("OutsideAppGuide", Collections.singletonMap("GuideAlertOnChargingShow", true))));
        PreferenceStore.getInstance().putInt("PREF_KEY_CHARGING_IMPROVE_CLICK_COUNT", 0);
        // 5 * 3600000 ms is five hours, so the stored install time lies 18,000,000 ms before now.
        PreferenceStore.getInstance().putLong("lib_app_install_time", System.currentTimeMillis() - 5 * 3600000L);
        ReflectionHelpers.setStaticField(PanelUtils.class, "startTime", 0L); // drops a time cached by an earlier test

        ChargingHelper.showChargingAlert();
        // The alert is read from the application's started-activity queue, because no activity
        // exists yet to start it from.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargingAlertFullScreenActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is replayed into a real activity so that its layout and click
        // handlers run.
        ChargingAlertFullScreenActivity guide = Robolectric.buildActivity(ChargingAlertFullScreenActivity.class, intent).setup().get();
        // Checked before the click, so the later true reading can only come from the button.
        assertFalse(ChargingAlertSettings.isEnabled());
        guide.findViewById(R.id.activate_alert_enable_button).performClick();
        assertTrue(ChargingAlertSettings.isEnabled());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aSecureLockScreenIsNotDismissedForAScreenShownOverIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A secure keyguard is the case under test, and the helper is expected to leave the
        // dismiss flag off for it.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        PanelUtils.makeWindowShowOverLockscreen(activity);
        // Masking the window flags with FLAG_DISMISS_KEYGUARD gives zero only when that one bit is
        // clear, whatever other flags the helper sets.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}
