/*
 * Holds, as one lazily created instance, the state of a flashlight blink run and the listeners
 * that end it. WatchdogThread posts flash-on and flash-off to the main thread in turn, 500 ms
 * apart, for as long as active is true. stopMonitoring clears active, turns the flash off,
 * interrupts and drops the thread, and unregisters the volume observer, event observer and
 * screen-off receiver that PhoneStateReceiver stored in the fields. VolumeObserver ends the run
 * when the ring volume differs from originalVolume. PollingThread is a second blink loop, driven
 * by its owner's running flag, with a slow-then-fast rhythm.
 */
package com.dorsaria.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.flash.FlashManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.notificationcenter.INotificationObserver;

public final class RingtoneSilencer {
    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * callers get the same object.
     */
    private static RingtoneSilencer instance;

    WatchdogThread watchdog;
    public boolean active = false;
    public boolean running = false;
    public PollingThread poller;
    VolumeObserver volumeObserver;
    INotificationObserver eventListener;
    BroadcastReceiver screenOffReceiver;
    /**
     * -1 means no volume is saved; VolumeObserver sets it back to -1 after a volume change ends
     * the run.
     */
    int originalVolume = -1;
    /**
     * FlashManager calls are posted through this handler, so they run on the main thread whichever
     * thread asks for them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    RingtoneSilencer() {
        // Hide constructor
    }

    public static synchronized RingtoneSilencer getInstance() {
        if (instance == null) {
            instance = new RingtoneSilencer();
        }
        return instance;
    }

    /**
     * Posts FlashManager.turnOff to the main looper; stopMonitoring and both blink loops use it
     * for the off half of each cycle.
     */
    public final void postAudioReset() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FlashManager.getInstance().turnOff();
            }
        });
    }

    public final void stopMonitoring() {
        // The guard makes repeated stops harmless: only the first call after a start does the
        // cleanup.
        if (RingtoneSilencer.getInstance().active) {
            RingtoneSilencer rs = RingtoneSilencer.getInstance();
            rs.active = false;
            // Turns the flash off in case the watchdog left it on partway through a cycle.
            rs.postAudioReset();
            if (rs.watchdog != null) {
                // interrupt ends the current sleep early; because active is already false, the
                // loop ends at its next check, at most one more 500 ms sleep later.
                rs.watchdog.interrupt();
                // Nulling lets the next ring create a new thread, since a finished Thread cannot
                // be restarted.
                rs.watchdog = null;
            }
            if (volumeObserver != null) {
                HSApplication.getAppContext().getContentResolver().unregisterContentObserver(volumeObserver);
                volumeObserver = null;
            }
            if (eventListener != null) {
                EventManager.removeObserver(eventListener);
                eventListener = null;
            }
            if (screenOffReceiver != null) {
                HSApplication.getAppContext().unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        }
    }

    /**
     * Blink loop for the ringing case: each pass holds the flash on for 500 ms and then off for
     * 500 ms, which gives about one blink per second.
     */
    final class WatchdogThread extends Thread {
        @Override
        public void run() {
            while (active) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlashManager.getInstance().turnOn();
                    }
                });
                try {
                    // sleep is static, so this.sleep pauses the calling thread, which here is the
                    // watchdog itself.
                    this.sleep(500);
                }
                catch (InterruptedException e) {
                    // An interrupt from stopMonitoring lands here; the loop then goes on to the
                    // off step and rechecks active.
                    ThrowableExtension.printStackTrace(e);
                }
                postAudioReset();
                try {
                    this.sleep(500);
                }
                catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    final class VolumeObserver extends ContentObserver {

        VolumeObserver(final Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // RingtoneSilencer.this is the singleton that created this observer, the same object
            // PhoneStateReceiver filled.
            RingtoneSilencer rs = RingtoneSilencer.this;
            AudioManager audioManager = (AudioManager)HSApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // A settings write that leaves the ring volume unchanged is ignored (for example,
            // still 5 against a saved 5); any different value ends the run.
            if (currentVolume != rs.originalVolume) {
                rs.stopMonitoring();
                // Reset after the stop so the old baseline is not reused; the next ring stores a
                // fresh one.
                rs.originalVolume = -1;
            }
        }
    }

    /**
     * Turns the flash on and off in turn while owner.running is true; owner must be assigned
     * before start, because run reads it immediately.
     */
    public final class PollingThread extends Thread {
        RingtoneSilencer owner;

        private int slowTicks;
        private int fastTicks;

        /**
         * Starts false, so the first pass turns the flash on and the next one turns it off.
         */
        private boolean toggle;

        @Override
        public void run() {
            while (owner.running) {
                if (toggle) {
                    owner.postAudioReset();
                }
                else {
                    owner.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FlashManager.getInstance().turnOn();
                        }
                    });
                }

                toggle = !toggle;

                // A cycle is 12 steps: six with 1000 ms pauses, then six with 300 ms pauses, then
                // both counters reset. Steps 1 to 6 sleep 1 s each, steps 7 to 12 sleep 0.3 s
                // each, and step 13 is slow again.
                if (slowTicks < 6) {
                    try { sleep(1000); } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    slowTicks++;
                }
                else if (fastTicks < 6) {
                    try { sleep(300); } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    fastTicks++;
                }

                // Both counters reach 6 only on the last fast step, so the reset makes the next
                // pass slow again.
                if (slowTicks == 6 && fastTicks == 6) {
                    slowTicks = 0;
                    fastTicks = 0;
                }
            }
        }
    }
}
