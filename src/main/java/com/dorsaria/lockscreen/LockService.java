/*
 * A background service that reacts to screen on and off events through two channels. A platform
 * broadcast receiver refreshes LockScreenManager only when the lock screen is enabled. An app
 * event listener for the same two events always refreshes it and then starts at most one activity.
 * That is the charging screen if it is needed, otherwise LockScreenActivity if the lock screen is
 * enabled and no charging screen is showing, otherwise the same activity as an enable guide
 * through a count-limited runner. On destroy both listeners are removed, and the service starts
 * itself again if the lock screen is still enabled.
 */
package com.dorsaria.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.bravoria.chargingad.AcbChargingScreenActivity;
import com.bravoria.chargingad.ChargingScreenManager;
import com.bravoria.chargingad.utils.ChargingAdUtils;
import com.tormerio.charging.ChargingAlertSettings;
import com.tormerio.charging.ChargingManager;
import com.tormerio.charging.ChargingScreenSettings;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.commons.utils.Preferences;
import com.tormerio.app.framework.HSApplication;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.settings.FilterSettings;
import com.dorsaria.util.LockScreenPrefs;

public class LockService extends Service {
    private EventListener screenStateListener = new EventListener() {
        @Override
        public void onReceive(String eventId, HSBundle bundle) {

            if (TextUtils.equals("ACTION_SCREEN_ON", eventId)) {
                HSLog.d("LockScreen ", "Screen on");

            } else if (TextUtils.equals("ACTION_SCREEN_OFF", eventId)) {
                HSLog.d("LockScreen ", "Screen off");
            }
            // The refresh runs for every event before any branch, unlike the broadcast receiver,
            // which refreshes only when the lock screen is enabled.
            LockScreenManager.getInstance().refresh();

            // The branches are exclusive and the charging screen takes priority, so a single event
            // never starts both screens.
            if (isChargingScreenNeeded()) {
                showChargingScreen();
            } else if (LockScreenPrefs.isLockScreenEnabled()) {

                FilterSettings.reset();
                // Skips the lock screen while a charging screen exists, so the two are not
                // stacked.
                if (ChargingScreenManager.getInstance().isChargingScreenShowing()) {
                    HSLog.d("LockScreen", "charging activity is active");
                } else {
                    Intent it = new Intent(LockService.this, LockScreenActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
            } else if (LockScreenPrefs.shouldShowEnableGuide()) {
                // Hands the guide launch to PanelUtils.runWithCountLimit under the key
                // lockScreenEnableGuideShowTimes, with a configured maximum that defaults to 0.
                // The last-show time is stored only if the Runnable actually runs.
                PanelUtils.runWithCountLimit(new Runnable() {
                    @Override
                    public void run() {
                        FilterSettings.reset();
                        Intent it = new Intent(LockService.this, LockScreenActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);

                        Preferences.getDefault().putLong("lockScreenEnableGuideLastShowTime", System.currentTimeMillis());
                    }
                }, "lockScreenEnableGuideShowTimes", ConfigManager.getInteger(0, "Application", "FeaturesGuide", "LockScreenGuide", "OutsideAppGuide", "ShowMaxTime"));
            }
        }
    };

    private boolean isChargingScreenNeeded() {
        boolean isCharging = ChargingManager.getInstance().isCharging();
        boolean isChargingAlertEnabled = ChargingAlertSettings.isEnabled();
        // This holds the negation of shouldShowAd. The result is true while charging with alerts
        // on, and when either this value or the charging-screen setting is true. For example,
        // charging with alerts on, the setting off and shouldShowAd true gives false.
        boolean adAvailable = !ChargingAdUtils.shouldShowAd(HSApplication.getContext(), false);
        boolean isChargingScreenSettingChecked = ChargingScreenSettings.isEnabled();
        return isCharging && isChargingAlertEnabled && (adAvailable || isChargingScreenSettingChecked);
    }

    private void showChargingScreen() {
        Intent intent = new Intent(HSApplication.getContext(), AcbChargingScreenActivity.class);
        intent.putExtra("EXTRA_SKIN_TYPE", 1);
        intent.putExtra("EXTRA_INT_BATTERY_LEVEL_PERCENT", ChargingManager.getInstance().batteryLevel);
        intent.putExtra("EXTRA_BOOLEAN_IS_CHARGING_FULL",
                ChargingManager.getInstance().getChargingState() == ChargingManager.ChargingState.STATE_CHARGING_FULL);
        intent.putExtra("EXTRA_INT_CHARGING_LEFT_MINUTES", ChargingManager.getInstance().getChargingLeftMinutes());

        // NEW_TASK is required because the start uses the application context. SINGLE_TOP with
        // CLEAR_TOP delivers the intent to an existing charging screen instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        HSApplication.getContext().startActivity(intent);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                HSLog.d("LockScreen ", "Screen on");

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                HSLog.d("LockScreen ", "Screen off");
            }

            // Refreshes only when the lock screen is enabled, whereas the event listener refreshes
            // on every event.
            if (LockScreenPrefs.isLockScreenEnabled()) {
                LockScreenManager.getInstance().refresh();
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the application context, so the unregister in onDestroy uses the same
        // context.
        HSApplication.getContext().registerReceiver(screenReceiver, screenFilter);
        LockScreenManager.getInstance().start();

        EventManager.register("ACTION_SCREEN_OFF", screenStateListener);
        EventManager.register("ACTION_SCREEN_ON", screenStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HSLog.d("onDestroy()");

        HSApplication.getContext().unregisterReceiver(screenReceiver);
        EventManager.unregister(screenStateListener);
        // Asks the system to start the service again whenever the preference is still on at
        // destroy time.
        if (LockScreenPrefs.isLockScreenEnabled()) {
            startService(new Intent(HSApplication.getContext(), LockService.class));
        }
    }
}
