/*
 * Checks the analytics-and-advertising consent screen. With consent granted, the switch starts
 * checked. The first tap on the row opens a dialog and keeps consent accepted until the dialog's
 * turn-off view is pressed, which records a decline and unchecks the switch. A tap while declined
 * records acceptance at once.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.GdprConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdvertisingActivityTest {

    @Test
    public void turningOffAsksFirstAndRecordsTheDeclineTurningOnRecordsTheGrant() {
        // Consent is global state, so it is set before the screen is built and reads it for the
        // switch.
        GdprConsent.setGranted(true);
        AnalyticsAdvertisingActivity screen = Robolectric.buildActivity(AnalyticsAdvertisingActivity.class).setup().get();
        SwitchCompat toggle = (SwitchCompat) screen.findViewById(R.id.switch_compat_analytics_advertising);
        assertTrue(toggle.isChecked());

        screen.findViewById(R.id.settings_holder_analytics_advertising).performClick();
        ShadowLooper.idleMainLooper();
        // Still accepted after the looper has run, which shows the first tap only asks.
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        // The latest dialog is the one the tap opened, and its turn-off view records the decline.
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_dialog_turn_off).performClick();
        assertEquals(GdprConsent.ConsentState.DECLINED, GdprConsent.getConsentState());
        assertFalse(toggle.isChecked());

        screen.findViewById(R.id.settings_holder_analytics_advertising).performClick();
        // No looper time passes before this check, so the grant is recorded inside the click
        // itself.
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        assertTrue(toggle.isChecked());
    }
}
