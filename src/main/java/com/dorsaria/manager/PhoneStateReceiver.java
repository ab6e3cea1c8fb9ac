/*
 * Reacts to phone-state broadcasts. When a call starts ringing and the call reminder preference is
 * on, it starts the shared RingtoneSilencer blinking the flashlight and attaches three stop
 * triggers to it; on any other state it stops the blinking. The stop triggers are a content
 * observer on system settings that fires when the ring volume moves away from the value saved
 * here, an EventManager observer for the "ACTION_SCREEN_OFF" event, and a receiver for the system
 * screen-off broadcast. Each trigger calls stopMonitoring, which clears the active flag and
 * unregisters all three.
 */
package com.dorsaria.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.dorsaria.charging.ToolbarPrefs;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // EXTRA_STATE holds a value such as RINGING, OFFHOOK or IDLE; a missing extra gives null,
        // which falls to the else branch and stops the blinking.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // silencer and the instances fetched below are the same singleton object, so fields
            // set through either name are shared.
            final RingtoneSilencer silencer = RingtoneSilencer.getInstance();
            if (ToolbarPrefs.isCallReminderEnabled()) {
                // Nothing starts while the flashlight is already lit or a blink run is already
                // active, so a second RINGING broadcast does not register the observers twice.
                if (FlashManager.getInstance().flashOn || RingtoneSilencer.getInstance().active) {
                }
                else {
                    RingtoneSilencer sameSilencer = RingtoneSilencer.getInstance();
                    // active must be true before start, because WatchdogThread loops only while it
                    // is true; stopMonitoring sets it back to false.
                    sameSilencer.active = true;
                    if (sameSilencer.watchdog == null) {
                        // A Thread can be started only once, and stopMonitoring nulls watchdog, so
                        // each new ring after a stop gets a fresh thread here.
                        sameSilencer.watchdog = sameSilencer.new WatchdogThread();
                    }
                    // Skips start while the thread is running, since calling start on a running
                    // thread throws IllegalThreadStateException.
                    if (!sameSilencer.watchdog.isAlive()) {
                        sameSilencer.watchdog.start();
                    }
                    // Remember the original ring volume
                    AudioManager audioManager = (AudioManager)HSApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // The saved volume is the baseline VolumeObserver compares against: if 5
                        // is saved and the user presses volume down to 4, the blinking stops.
                        silencer.originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        silencer.volumeObserver = silencer.new VolumeObserver(new Handler());
                        // Watches all of Settings.System, descendants included, because onChange
                        // rereads the ring volume itself instead of checking which setting
                        // changed.
                        HSApplication.getAppContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, silencer.volumeObserver);
                    }
                    silencer.eventListener = new INotificationObserver() {
                        @Override
                        public void onReceive(final String eventName, final HSBundle eventData) {
                            // If screen is turned off, stops monitoring
                            silencer.stopMonitoring();
                        }
                    };
                    // There are two screen-off paths: the app event posted by ScreenStateMonitor
                    // and the system broadcast below. Whichever arrives first calls
                    // stopMonitoring, which unregisters both.
                    EventManager.addObserver("ACTION_SCREEN_OFF", silencer.eventListener);
                    silencer.screenOffReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, final Intent intent) {
                            // If screen is turned off, stops monitoring
                            silencer.stopMonitoring();
                        }
                    };
                    // Registered on the application context, so it stays registered after this
                    // onReceive returns; stopMonitoring unregisters it from that same context.
                    HSApplication.getAppContext().registerReceiver(silencer.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                }
            }
        }
        else {
            // Any non-ringing state, such as offhook when the call is answered or idle when it
            // ends, ends the blinking; stopMonitoring does nothing when no run is active.
            RingtoneSilencer.getInstance().stopMonitoring();
        }
    }
}
