/*
 * Runs the torch timing loop on its own thread. It reads the public flags that LightSwitchView's
 * touch code sets and acts on them in one of two ways: directly through the activity when
 * AppSettings.useTorch is set, or by sending messages 0, 1 and 2 to the view's uiHandler. Each
 * pass through the loop handles one state: the turn-on and hold, one on/off blink, one SOS flash,
 * one off action, or an idle wait. strobeLevel 0 gives steady light and 10 gives SOS. Any other
 * level gives a blink whose half-period comes from AppSettings.getBlinkInterval.
 */
package com.dorsaria.view;

import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.dorsaria.display.AppSettings;
import com.dorsaria.display.StrobeTiming;
import com.dorsaria.ledflashlight.FlashlightActivity;

/**
 * Drives the torch from LightSwitchView's flags until the activity it was started for is
 * destroyed: steady or blinking while lightActive, one off action per offRequested, otherwise a
 * poll every 100 ms.
 */
public final class BlinkThread extends Thread {

    final LightSwitchView view;
    final FlashlightActivity activity;
    /**
     * Set once the turn-on action has run for the current on period, so steady mode turns the
     * light on only once. The blink and SOS branches clear it every cycle so the next pass turns
     * the light on again. The off and idle branches clear it so the next on period starts fresh.
     */
    boolean actionDone;

    public BlinkThread(LightSwitchView view) {
        super();
        this.actionDone = false;
        this.view = view;
        // The loop watches this captured instance's destroyed flag, not whatever getInstance
        // returns later.
        this.activity = FlashlightActivity.getInstance();
    }

    public void run() {
        // Counts SOS flashes 0..8. It lives across loop passes and is never reset, so leaving SOS
        // mode mid-pattern and coming back resumes the count where it stopped.
        int sosFlash = 0;
        while (!activity.destroyed) {
            if (view.lightActive) {
                if (!this.actionDone) {
                    this.actionDone = true;
                    // With useTorch the torch is driven from this thread; otherwise through the
                    // view's handler. lightViaHandler records which path was taken.
                    if (AppSettings.useTorch) {
                        view.showBeam = true;
                        view.postInvalidate();
                        AppSettings.lightViaHandler = false;
                        // The controls are changed through runOnUiThread because Android views may
                        // only be touched from the UI thread. lightOn itself is called right
                        // after, on this worker thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.setControlsEnabled(false);
                                return;
                            }
                        });
                        try {
                            // A failure while switching the torch on is printed and swallowed, so
                            // the loop keeps running.
                            activity.lightOn();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        AppSettings.lightViaHandler = true;
                        // Message 0 makes the handler call setControlsEnabled(false) and lightOn
                        // and set lightActive and showBeam on its own thread. With a null handler
                        // the message is dropped.
                        Message msg = new Message();
                        msg.what = 0;
                        if (view.uiHandler != null) {
                            view.uiHandler.sendMessage(msg);
                        }
                    }
                }
                // Steady mode: the on action above has already run, so this just keeps the beam
                // drawn and re-checks the flags every 100 ms.
                if (AppSettings.strobeLevel == 0) {
                    view.showBeam = true;
                    view.postInvalidate();
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (10 == AppSettings.strobeLevel) {
                    // SOS pattern
                    this.actionDone = false;
                    try {
                        // sosFlash cycles 0..8. Flashes 3, 4 and 5 stay on for getBlinkDelay(5), the rest
                        // for getBlinkDelay(9), giving three groups of three.
                        if (sosFlash / 3 == 1) {
                            // On the slow device, 50 ms is taken from each on phase and added to
                            // the off phase below, so one flash plus its gap lasts as long as on
                            // other devices.
                            if (view.slowDevice)
                                Thread.sleep(StrobeTiming.getBlinkDelay(5) - 50L);
                            else
                                Thread.sleep(StrobeTiming.getBlinkDelay(5));
                        } else if (view.slowDevice) {
                            Thread.sleep(StrobeTiming.getBlinkDelay(9) - 50L);
                        } else {
                            Thread.sleep(StrobeTiming.getBlinkDelay(9));
                        }
                        // Incremented after the on phase, so the value tested next is the index of
                        // the following flash. It wraps to 0 after the ninth.
                        sosFlash++;
                        sosFlash %= 9;
                        if (AppSettings.useTorch) {
                            AppSettings.lightViaHandler = false;
                            try {
                                activity.blinkOff();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } else {
                            AppSettings.lightViaHandler = true;
                            Message m = new Message();
                            m.what = 1;
                            if (view.uiHandler != null) {
                                view.uiHandler.sendMessage(m);
                            }
                        }
                        view.showBeam = false;
                        view.postInvalidate();
                        if (view.slowDevice)
                            Thread.sleep(StrobeTiming.getBlinkDelay(9) + 50L);
                        else
                            Thread.sleep(StrobeTiming.getBlinkDelay(9));

                        // sosFlash is 0 here only after the ninth flash has ended, so one extra
                        // getBlinkDelay(3) gap separates repeats of the whole pattern.
                        if (sosFlash == 0) {
                            Thread.sleep(StrobeTiming.getBlinkDelay(3));
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    this.actionDone = false;
                    // One blink is two sleeps of lDelay, lit then dark, so the period is 2 *
                    // lDelay. For example, an interval of 200 ms gives 200 ms lit and 200 ms dark.
                    // actionDone was cleared above, so the next pass turns the light on again.
                    long lDelay = AppSettings.getBlinkInterval(AppSettings.strobeLevel);
                    try {
                        Thread.sleep(lDelay);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (AppSettings.useTorch) {
                        AppSettings.lightViaHandler = false;
                        try {
                            activity.blinkOff();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        AppSettings.lightViaHandler = true;
                        Message message = new Message();
                        message.what = 1;
                        if (view.uiHandler != null) {
                            view.uiHandler.sendMessage(message);
                        }
                    }
                    view.showBeam = false;
                    view.postInvalidate();
                    try {
                        Thread.sleep(lDelay);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            } else if (view.offRequested) {
                // Both flags are cleared before acting, so the next pass finds neither set and
                // goes idle.
                view.offRequested = false;
                view.lightActive = false;
                this.actionDone = false;
                if (AppSettings.useTorch) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.setControlsEnabled(true);
                            return;
                        }
                    });
                    try {
                        activity.lightOff();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // In the torch path the switch fields are reset here. In the handler path,
                    // message 2 resets the same fields on the handler's thread.
                    view.beamOffset = 0.0F;
                    view.offReady = true;
                    view.switchedOn = false;
                    view.lit = false;
                } else {
                    Message message = new Message();
                    message.what = 2;
                    if (view.uiHandler != null) {
                        view.uiHandler.sendMessage(message);
                    }
                }
                view.showBeam = false;
                view.postInvalidate();
            } else {
                this.actionDone = false;
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
