/*
 * Singleton that decides when to open AcbChargingScreenActivity. The constructor starts
 * ChargingManager and listens for charging state changes. On a change from discharging to any
 * other state, it registers screen on/off listeners (a system broadcast receiver and framework
 * events) and launches the screen. On a change back to discharging, it unregisters them and
 * broadcasts a disconnect intent. While charging, screen events launch the screen again if the
 * settings switch and the optional ChargingPolicy allow it, subject to the launch limit and a
 * keyguard config check. An ActivityTracker registered on the Application records the charging
 * screen's creation and destruction in lastScreenTime, which feeds both the launch limit and
 * isChargingScreenShowing.
 */
package com.bravoria.chargingad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravoria.chargingad.utils.ChargingAdUtils;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.charging.ChargingMonitor;
import com.tormerio.charging.ChargingScreenSettings;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.Preferences;

import net.vallara.common.analytics.AnalyticsManager;

import java.util.HashMap;

public final class ChargingScreenManager {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls build one
     * instance; the constructor creates Handlers with new Handler(), so the first call needs a
     * thread with a Looper.
     */
    private static ChargingScreenManager instance;

    private boolean initialized = false;

    public static synchronized ChargingScreenManager getInstance() {
        if (instance == null) {
            instance = new ChargingScreenManager();
        }
        return instance;
    }

    public static interface ChargingCallback {
        
    }
    
    public Drawable background;

    /**
     * Each registered handler gets a post whenever setChargingScreenEnabled runs.
     */
    HashMap<ChargingCallback, Handler> callbacks = new HashMap<ChargingCallback, Handler>();
    public Preferences settings;

    /**
     * Optional; when null, the screen counts as enabled and allowed on the keyguard.
     */
    public ChargingPolicy policy;
    
    /**
     * Last value applied by setChargingScreenEnabled; it starts false, so a first enable counts as
     * a change.
     */
    boolean chargingScreenEnabled;
    /**
     * Set true by a connect transition or by registerReceivers, and false by a disconnect; it
     * keeps each transition from being handled twice.
     */
    boolean powerConnected;
    /**
     * True while screenReceiver and screenListener are registered; it makes registerReceivers
     * idempotent and limits unregistering to receivers that were actually registered.
     */
    boolean receiversRegistered;
    public boolean screenOff;
    /**
     * Wall-clock ms at which the last charging screen activity was created; reset to 0 when it is
     * destroyed, and 0 initially.
     */
    long lastScreenTime;

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off only records the state; only screen-on tries a launch.
            switch(intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    break;

                case Intent.ACTION_SCREEN_ON:
                    screenOff = false;
                    if (shouldLaunchScreen()) {
                        launchChargingScreen();
                    }
                    break;
            }
        }
    };

    /**
     * Framework-event counterpart of screenReceiver; it also refreshes ChargingMonitor on every
     * event and checks for a launch after screen-off events too.
     */
    EventListener screenListener = new EventListener() {
        @Override
        public void onReceive(String eventName, HSBundle data) {
            if (TextUtils.equals("ACTION_SCREEN_ON", eventName)) {
                screenOff = false;
            } else if (TextUtils.equals("ACTION_SCREEN_OFF", eventName)) {
                screenOff = true;
            }

            ChargingMonitor.Holder.getInstance().update();

            if (shouldLaunchScreen()) {
                launchChargingScreen();
            }
        }
    };

    /**
     * Requires both the user setting and the policy; a null policy counts as enabled.
     */
    public boolean canShowChargingScreen() {
        return ChargingScreenSettings.isEnabled() && isPolicyEnabled();
    }

    boolean shouldLaunchScreen() {
        return canShowChargingScreen() && ChargingManager.getInstance().isCharging();
    }

    boolean isPolicyEnabled() {
        return policy != null ? policy.isEnabled() : true;
    }

    /**
     * Posts to the main looper, so ChargingManager start/stop and the state change happen on the
     * main thread whatever the caller's thread. A launch happens only on a change from false to
     * true while charging; disabling does not unregister the receivers.
     */
    public final void setChargingScreenEnabled(final boolean enable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    ChargingManager.getInstance().start();
                } else {
                    ChargingManager.getInstance().stop();
                }
                new StringBuilder("enableChargingScreen(), isEnable = ").append(enable).append(", isChargingScreenOpened = ").append(chargingScreenEnabled);
                if (enable != chargingScreenEnabled) {
                    chargingScreenEnabled = enable;
                    if (enable && shouldLaunchScreen()) {
                        registerReceivers();
                        launchChargingScreen();
                    }
                }
                // Iterates a copy so the callbacks map can change while the posts are made.
                HashMap<ChargingCallback, Handler> callbackCopy = new HashMap<ChargingCallback, Handler>(callbacks);
                for (ChargingCallback callback : callbackCopy.keySet()) {
                    callbackCopy.get(callback).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    private ChargingManager.ChargingListener chargingStateListener = new ChargingManager.ChargingListener() {
        @Override
        public void onChargingLeftMinutesChanged(int stateEntered) {
        }

        @Override
        public void onBatteryLevelChanged(int stateBatteryInit, int batteryLevel) {
        }

        @Override
        public void onChargingStateChanged(ChargingManager.ChargingState preState, ChargingManager.ChargingState curState) {
            new StringBuilder("onChargingStateChanged : preChargingState = ").append(preState).append("\uff0c curChargingState = ").append(curState);
            // While the screen cannot be shown, transitions are ignored entirely: powerConnected
            // is not updated and the receivers stay as they are.
            if (!canShowChargingScreen()) {
                return;
            }
            // DISCHARGING to CHARGING or CHARGING_FULL counts as a connect; CHARGING to
            // CHARGING_FULL matches neither branch and does nothing.
            if (preState == ChargingManager.ChargingState.STATE_DISCHARGING && curState != ChargingManager.ChargingState.STATE_DISCHARGING) {
                if (!ChargingScreenManager.this.powerConnected) {
                    ChargingScreenManager.this.powerConnected = true;
                    ChargingScreenManager.this.registerReceivers();
                    new StringBuilder("onPowerConnected(), HSApplication.getContext = ").append(HSApplication.getContext());
                    if (canShowChargingScreen()) {
                        launchChargingScreen();
                    } else {
                        Intent intent = new Intent("ACTION_CHARGING_POWER_CONNECT");
                        HSApplication.getContext().sendBroadcast(intent);
                    }
                }
            } else if (preState != ChargingManager.ChargingState.STATE_DISCHARGING && curState == ChargingManager.ChargingState.STATE_DISCHARGING) {
                if (ChargingScreenManager.this.powerConnected) {
                    ChargingScreenManager.this.powerConnected = false;
                    // Unregisters both listeners and cancels any pending monitor task without
                    // interrupting a running one; skipping this would leave the screen handlers
                    // launching after unplugging.
                    if (receiversRegistered) {
                        EventManager.removeObserver(screenListener);
                        HSApplication.getContext().unregisterReceiver(screenReceiver);

                        ChargingMonitor task = ChargingMonitor.Holder.getInstance();
                        if (task.future != null) {
                            task.future.cancel(false);
                        }

                        receiversRegistered = false;
                    }
                    // The disconnect broadcast goes out on every connected-to-disconnected change,
                    // whether or not receivers were registered.
                    Intent intent = new Intent("ACTION_CHARGING_POWER_DISCONNECT");
                    HSApplication.getContext().sendBroadcast(intent);
                }
            }
        }
    };

    private EventListener chargingEnableListener = new EventListener() {
        @Override
        public void onReceive(String eventName, HSBundle data) {
            if (TextUtils.equals("notify_charging_enable_state", eventName)) {
                // True only when the bundle's "state" object is Boolean.TRUE; a missing or
                // non-Boolean value means disable, and the policy is ANDed in as well.
                boolean state = Boolean.TRUE.equals(data.getObject("state"));
                setChargingScreenEnabled(state && isPolicyEnabled());
            }
        }
    };

    private Handler handler = new Handler();

    private ChargingScreenManager() {
        settings = Preferences.getDefault();

        // The manager starts charging tracking as soon as it is created, whatever the settings
        // say.
        ChargingManager.getInstance().start();
        ChargingManager.getInstance().addChargingListener(this.chargingStateListener);

        Handler h = new Handler();
        // The listener reacts only to transitions, so this delayed check registers the screen
        // receivers when the device is already charging at startup.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ChargingManager.getInstance().isCharging()) {
                    registerReceivers();
                }
            }
        }, 1000L);


        EventManager.addObserver("notify_charging_enable_state", chargingEnableListener);
        
        // Only an Application can take lifecycle callbacks; without the tracker, lastScreenTime
        // stays 0, so no launch is ever held back and isChargingScreenShowing is always false.
        Context context = HSApplication.getContext().getApplicationContext();
        if (context instanceof Application) {
            Application app = (Application) context;
            app.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    final void registerReceivers() {
        // Marked connected even when the receivers are already registered.
        powerConnected = true;
        if (!receiversRegistered) {
            // Refreshes the monitor before the listeners start, then registers both the framework
            // events and the system broadcasts.
            ChargingMonitor.Holder.getInstance().update();

            EventManager.addObserver("ACTION_SCREEN_OFF", screenListener);
            EventManager.addObserver("ACTION_SCREEN_ON", screenListener);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);

            HSApplication.getContext().registerReceiver(screenReceiver, filter);
            receiversRegistered = true;
        }
    }

    final void launchChargingScreen() {
        // Do not show the screen again within five minutes of the last one
        boolean limit = System.currentTimeMillis() - lastScreenTime < (5 * 60 * 1000);
        // lastScreenTime is reset to 0 when a screen is destroyed, which makes the difference the
        // whole clock value, so launches are held back only while a screen created under 300000 ms
        // ago still exists; for example, one created 240000 ms ago and not yet destroyed blocks
        // the launch.
        if (limit) {
            return;
        }

        // Skips the launch on a locked keyguard only when the config flag is present and false;
        // the lookup defaults to true.
        if (ChargingAdUtils.isKeyguardLocked(HSApplication.getContext(), false) && !ConfigManager.getBoolean(true, new String[]{"Application", "Charging", "ShowChargingWhenKeyguardLocked"})) {
            return;
        }

        // Extras are a snapshot of ChargingManager's state at launch time.
        Intent intent = new Intent(HSApplication.getContext(), AcbChargingScreenActivity.class);
        intent.putExtra("EXTRA_INT_BATTERY_LEVEL_PERCENT", ChargingManager.getInstance().batteryLevel);
        intent.putExtra("EXTRA_BOOLEAN_IS_CHARGING_FULL", ChargingManager.getInstance().getChargingState() == ChargingManager.ChargingState.STATE_CHARGING_FULL);
        intent.putExtra("EXTRA_INT_CHARGING_LEFT_MINUTES", ChargingManager.getInstance().getChargingLeftMinutes());
        // NEW_TASK is needed to start from the application context; SINGLE_TOP with CLEAR_TOP
        // delivers to an existing instance at the top through onNewIntent instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        HSApplication.getContext().startActivity(intent);
    }

    /**
     * Tracks only AcbChargingScreenActivity; every other callback is ignored.
     */
    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (activity instanceof AcbChargingScreenActivity) {
                // Recorded at creation, which starts the launch limit and makes
                // isChargingScreenShowing true.
                lastScreenTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof AcbChargingScreenActivity) {
                // Clearing to 0 both ends the launch limit and marks no screen as showing.
                lastScreenTime = 0;
            }
        }
    }

    /** True from the creation of a charging screen until its destruction. */
    public boolean isChargingScreenShowing() {
        return lastScreenTime != 0;
    }

    public boolean isKeyguardAllowed() {
        // A null policy allows the keyguard.
        return policy == null ? true : policy.isAllowedOnKeyguard();
    }

    /**
     * Extension point: subclasses decide isEnabled, may refuse the keyguard, and get an analytics
     * logging helper that forwards to AnalyticsManager.
     */
    public static abstract class ChargingPolicy {
        public abstract boolean isEnabled();

        public boolean isAllowedOnKeyguard() {
            return true;
        }

        public void logEvent(String ev, String... keyValues) {
            AnalyticsManager.logEvent(ev, keyValues);
        }
    }
}
