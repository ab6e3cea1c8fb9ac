/*
 * Checks the call reminder by sending phone-state broadcasts. Ringing with the reminder on must
 * light the flash at least once and leave it off after idle, while ringing with the reminder off
 * must never light it. ringFor counts flash-on events through a listener added to the FlashManager
 * singleton, and alternates real sleeps with main-looper idling so that time passes for both.
 */
package com.dorsaria.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dorsaria.charging.ToolbarPrefs;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;
import com.tormerio.flash.FlashStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    private int ringFor(boolean reminderEnabled) throws InterruptedException {
        ToolbarPrefs.setCallReminderEnabled(reminderEnabled);
        // A one-element array, so the anonymous listener can increase the count.
        final int[] lit = {0};
        FlashManager.getInstance().listeners.add(new FlashStateListener() {
            @Override
            public void onEvent() {
                // Only events with the flash on are counted, so each blink adds one and turning
                // the flash off adds nothing.
                if (FlashManager.getInstance().flashOn) {
                    lit[0]++;
                }
            }
        });
        HSApplication.getContext().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // 12 × 100 ms is about 1.2 seconds of ringing.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        HSApplication.getContext().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Gives the blinking 600 ms after the idle state to stop before the count is returned.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        return lit[0];
    }

    @Test
    public void ringingBlinksTheFlashUntilIdleWhenTheReminderIsOn() throws Exception {
        assertTrue(ringFor(true) >= 1);
        // After idle, the silencer must not be left active in either case.
        assertFalse(RingtoneSilencer.getInstance().active);
        assertFalse(FlashManager.getInstance().flashOn);
    }

    @Test
    public void ringingDoesNothingWhenTheReminderIsOff() throws Exception {
        assertEquals(0, ringFor(false));
        assertFalse(RingtoneSilencer.getInstance().active);
    }
}
