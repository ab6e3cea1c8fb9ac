/*
 * Decides, from remote config values, stored preferences and app version codes, whether the
 * charging alert, the charging guide and related features are on: cable report, lock screen,
 * charging improver, compass, notification toolbar and main-view boost. Two counters in
 * preferences, main-view shows and power connections, drive the guide scheduling. shouldShowGuide
 * and shouldShowWithInterval compare these counters with a stored position and a configured
 * interval. Each passing on-charging alert also raises a stored show count that is checked against
 * a configured cap. saveShowPos records the current main-view count as the position that
 * shouldShowWithInterval measures from.
 */
package com.dorsaria.charging;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.chargingalert.ChargingAlertFullScreenActivity;
import com.tormerio.chargingimprover.ChargingImproverPrefs;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.PreferenceStore;
import com.tormerio.guide.GuideState;
import com.selvivo.util.PrefsHelper;
import com.dorsaria.AutopilotConfig.ChargingImproverConfig;
import com.dorsaria.AutopilotConfig.NotificationToolbarConfig;
import com.dorsaria.ledflashlight.MyApplication;

import java.util.Arrays;
import java.util.List;

public final class ChargingHelper {
    /**
     * Preference keys for the main-view guide, indexed by shouldShowGuide: index 0 holds the last
     * computed enabled state, index 1 the schedule position and index 2 the show count. Index 1 is
     * also the key that shouldShowWithInterval reads and saveShowPos writes.
     */
    static String[] prefKeys = new String [] {
            "prefs_charging_enable",
            "prefs_charging_show_pos",
            "prefs_charging_show_max"
            };
    /**
     * Same layout as prefKeys, kept apart for the on-charging alert so that its enabled state,
     * position and count change independently.
     */
    static String[] prefKeysOnCharge = new String [] {
            "prefs_charging_enable_on_charge",
            "prefs_charging_show_pos_on_charge",
            "prefs_charging_show_max_on_charge"
            };

    public static void showChargingAlert()
    {
        // When the app context is MyApplication and its runningActivities list is non-empty, no
        // alert is started.
        Context ctx = HSApplication.getAppContext();
        if (ctx instanceof MyApplication) {
            MyApplication application = (MyApplication) ctx;
            if (!application.runningActivities.isEmpty()) {
                return;
            }
            // shouldShowGuide(true) runs first and, when it passes, has already stored the raised
            // show count, so a later refusal by PanelUtils.shouldShowGuide still uses up one of
            // the capped shows.
            if (shouldShowGuide(true) && PanelUtils.shouldShowGuide()) {
                ChargingAlertFullScreenActivity.start(application, "onCharging");
            }
        } else {
            // Other contexts skip the running-activity check and go straight to the same two
            // checks.
            if (shouldShowGuide(true) && PanelUtils.shouldShowGuide()) {
                ChargingAlertFullScreenActivity.start(ctx, "onCharging");
            }
        }
    }


    public static boolean shouldShowWithInterval(int interval) {
        boolean ret = false;
        int cur = PreferenceStore.getDefault().getInt("prefs_charging_show_pos", 0);
        int total = getMainViewShowTimes();

        // Passes on the first main-view show, or once at least interval shows have passed since
        // the saved position; e.g. position 4, total 7, interval 3 gives 7 - 4 = 3 >= 3, so true.
        if (total == 1 || total - cur >= interval) {

            ret = true;
        }
        new StringBuilder().append("show this time cur == ").append(cur).append("  total == ").append(total).append("  interval == ").append(interval).append("  ret == ").append(ret);
        return ret;
    }

    /*
    Decides whether the charging guide alert shows, keeping its position and show count in prefs;
    the show count only grows for the on-charging alert.
     */
    private static boolean shouldShowGuide(boolean isOnCharging) {
        boolean show = false;
        // The guide is on only if some charging feature is on and the config switch for this alert
        // type is set.
        boolean enable = isChargingFeatureEnabled()
                && (isOnCharging ? ConfigManager.getBoolean(false, "Application", "FeaturesGuide", "ChargingGuide", "OutsideAppGuide", "GuideAlertOnChargingShow")
                : ConfigManager.getBoolean(false, "Application", "FeaturesGuide", "ChargingGuide", "GuideAlertShow"));
        String[] keys = isOnCharging ? prefKeysOnCharge : prefKeys;
        // changed is true when the enabled state differs from the last stored one, including a
        // first call with enable true while nothing is stored yet; that flip is what resets the
        // schedule below.
        boolean changed = enable != PreferenceStore.getDefault().getBoolean(keys[0], false);
        if (changed) {
            PreferenceStore.getDefault().putBoolean(keys[0], enable);
        }
        if (enable) {
            // The new enabled state was already stored above, so a call that returns here uses up
            // the flip, and the next call does not reset the schedule.
            if (GuideState.isGuideBlocked()) {
                return false;
            }
            int pos = PreferenceStore.getDefault().getInt(keys[1], 1);
            // The interval comes from config with a default of 3 and must be nonzero, since it is
            // used as a modulo divisor.
            int interval = getShowInterval(isOnCharging);
            int current = isOnCharging ? getPowerConnectTimes() : getMainViewShowTimes();
            if (changed) {
                // On a flip the position becomes the current phase, so the alert shows now and
                // then every interval counts; e.g. 7 connections with interval 3 give position 1,
                // which matches again at 10 and 13.
                pos = current % interval;
                PreferenceStore.getDefault().putInt(keys[1], pos);
                show = true;
            } else {
                if (isOnCharging) {
                    // Between flips, the on-charging alert shows whenever the connection count
                    // returns to the stored phase.
                    show = current % interval == pos;
                } else {
                    // The main-view case needs more than interval shows past the stored position;
                    // e.g. position 2 with interval 3 first passes at 6 shows.
                    show = current - pos > interval;
                }
            }

            // The cap step also runs on every main-view call, even when the interval test failed,
            // so the main-view result is true whenever the stored count is under the cap.
            if (show || !isOnCharging) {
                int maxNumber = isOnCharging ?
                        ConfigManager.getInteger(3, "Application", "FeaturesGuide", "ChargingGuide", "OutsideAppGuide", "GuideAlertOnChargingShowMaxTime")
                        : ConfigManager.getInteger(3, "Application", "FeaturesGuide", "ChargingGuide", "GuideAlertShowMaxTime");
                int totalShow = PreferenceStore.getDefault().getInt(keys[2], 0);
                // The cap defaults to 3; e.g. with cap 3 the on-charging alert passes at stored
                // counts 0, 1 and 2, leaves 3 stored, and refuses every later match.
                if (totalShow < maxNumber) {
                    if (isOnCharging) {
                        PreferenceStore.getDefault().putInt(keys[2], totalShow + 1);
                    }
                    show = true;
                } else {
                    show = false;
                }
            }
        }
        return show;
    }

    private static int getShowInterval(boolean isOnCharging) {
        int interval = isOnCharging ? ConfigManager.getInteger(3, "Application", "FeaturesGuide", "ChargingGuide", "OutsideAppGuide", "GuideAlertOnChargingShowInterval")
                : ConfigManager.getInteger(3, "Application", "FeaturesGuide", "ChargingGuide", "GuideAlertShowInterval");
        return interval;
    }

    public static boolean shouldShowChargingGuide() {
        return shouldShowGuide(false);
    }

    /**
     * Main-view spacing that checks only the configured interval against the saved position,
     * without the enable and cap rules of shouldShowGuide.
     */
    public static boolean shouldShowGuideWithInterval() {
        int interval = getShowInterval(false);
        return shouldShowWithInterval(interval);
    }

    public static void incrementMainViewShowTimes() {
        // Raises the counter that shouldShowWithInterval and the main-view branch of
        // shouldShowGuide compare against.
        PreferenceStore.getDefault().putInt("PREFS_MAIN_VIEW_SHOW_TIMES", getMainViewShowTimes() + 1);
    }

    private static final String PREFS_MAIN_VIEW_SHOW_TIMES = "PREFS_MAIN_VIEW_SHOW_TIMES";
    private static final String PREFS_POWER_CONNECT_TIMES = "PREFS_POWER_CONNECT_TIMES";
    private static int getMainViewShowTimes() {
        return PreferenceStore.getDefault().getInt(PREFS_MAIN_VIEW_SHOW_TIMES, 0);
    }

    public static void incrementPowerConnectTimes() {
        // Math.max keeps the stored count at least 1: a missing value, read as 0, becomes 1, and a
        // negative or overflowed value is reset to 1.
        PreferenceStore.getDefault().putInt(PREFS_POWER_CONNECT_TIMES, Math.max(1, getPowerConnectTimes() + 1));
    }

    private static int getPowerConnectTimes() {
        return PreferenceStore.getDefault().getInt(PREFS_POWER_CONNECT_TIMES, 0);
    }

    public static int getCrossAlertShowInterval() {
        // Returns 0 when the config value is absent.
        return ConfigManager.getInteger(0, "Application", "CrossColorPhoneAlert", "CrossAlertShowInterval");
    }

    public static void saveShowPos() {
        // After this call, the next shouldShowWithInterval pass needs interval more main-view
        // shows; the main-view branch of shouldShowGuide also uses this key as its position.
        PreferenceStore.getDefault().putInt("prefs_charging_show_pos", getMainViewShowTimes());
    }

    public static boolean isChargingFeatureEnabled() {
        // Any one of the three features is enough to enable the charging guide in shouldShowGuide.
        return isLockscreenEnabled() || isCableReportEnabled() || isChargingImproverEnabled();
    }

    public static boolean isCableReportEnabled() {//if supported, show for new user or user having seen charging improver
        boolean enabledOld = ConfigUtils.isConfigEnabled("Application", "Charging", "ChargingReport", "Enable");
        if (PanelUtils.isNewVersion()) {
            // For the new version, the result depends on the new-user flag, or on the improver
            // promo being visible while its follow-up flag is set.
            return ChargingImproverConfig.isFeatureEnabled("cablereport_show_for_newuser") || isCableReportAfterImproverHidden();
        } else {
            return enabledOld;
        }
    }

    public static boolean isCableReportAfterImproverHidden() {
        // The promo is visible while the improver is enabled but its click rate is not yet
        // reached.
        return isChargingImproverPromoVisible() && ChargingImproverConfig.isFeatureEnabled("cablereport_show_when_improver_nolonger_show");
    }

    public static boolean isLockscreenEnabled() {
        return ConfigUtils.isConfigEnabled("Application", "Charging", "ChargingLockscreen", "Enable")
                && HSApplication.getUpdateInfo().appVersionCode <= 61; //close lock screen feature for new version
    }

    /*
     * Compass needs the config switch, then the new-user switch or, for other users, the stored
     * local value (or the upgrade rule when nothing is stored), and both accelerometer and
     * magnetic field sensors.
     */
    public static boolean isCompassAvailable() {
        if (ConfigManager.getBoolean(false, "Application", "Compass", "Enable")) {
            boolean sDefaultEnable;
            if (PanelUtils.isSameAppVersion()) {
                if (!ConfigManager.getBoolean(false, "Application", "Compass", "NewUserEnable")) {
                    return false;
                }
            } else {
                // With no stored local value, the default comes from the install record: its
                // version code must be at least 64 and the keep-upgrade switch must be set.
                if (!PrefsHelper.getInstance("main_default").contains("local_compass_enable")) {
                    HSApplication.AppInfo installinfo = HSApplication.getInstallInfo();
                    new StringBuilder("last launch versionCode ").append(installinfo.appVersionCode);
                    boolean reachUpgradeVersion = (installinfo.appVersionCode >= 64);
                    boolean keepEnableOrDisable = ConfigManager.getBoolean(false, "Application", "Compass", "KeepUpgradeUserCompass");
                    sDefaultEnable = reachUpgradeVersion && keepEnableOrDisable;
                } else {
                    sDefaultEnable = PrefsHelper.getInstance("main_default").getBoolean("local_compass_enable", false);
                }

                if (!sDefaultEnable) {
                    return false;
                }
            }

            boolean hasCompass = true;
            // A null SensorManager, or a missing accelerometer or magnetic field sensor, means no
            // compass.
            SensorManager sensorManager = (SensorManager) HSApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null
                    || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null
                    || sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
                hasCompass = false;
            }

            return hasCompass;
        }
        return false;
    }

    public static void updateCompassEnabledPref() {
        // The value is written only once: the first result of isCompassAvailable is stored, and
        // later calls on a different app version read it back instead of applying the upgrade
        // rule.
        if (!PrefsHelper.getInstance("main_default").contains("local_compass_enable")) {
            PrefsHelper.getInstance("main_default").putBoolean("local_compass_enable", isCompassAvailable());
        }
    }

    public static boolean isMainviewBoostEnabled() {
        return ConfigManager.getBoolean(false, "Application", "MainviewBoost", "Enable") && PanelUtils.isJellyBeanOrLater;
    }

    public static boolean isNotificationToolbarAvailable() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ver:").append(String.valueOf(HSApplication.getUpdateInfo().appVersionCode));
        if (HSApplication.getUpdateInfo().appVersionCode < 74) {
            stringBuilder.append("\nenable:" + ConfigManager.getBoolean(false, "Application", "NotificationToolbar", "Enable"))
                    .append("\nos:" + isOsVersionSupportedForToolbar())
                    .append("\nver:" + isToolbarVersionSupported());
        } else {
            stringBuilder.append("\nenable:" + NotificationToolbarConfig.isToolbarEnabled());
        }

        // Either the config switch together with a listed OS version, or the version gate, must
        // hold; JellyBean-or-later and the toolbar config must also both hold. E.g. a listed app
        // version passes even with the config switch off.
        boolean available = PanelUtils.isJellyBeanOrLater
                && ((ConfigManager.getBoolean(false, "Application", "NotificationToolbar", "Enable")
                && isOsVersionSupportedForToolbar())
                || isToolbarVersionSupported())
                && NotificationToolbarConfig.isToolbarEnabled();

        return available;
    }

    public static boolean isChargingImproverEnabled() {
        if (PanelUtils.isNewVersion()) {
            // New version: the improver is on when the config enables it and either its click rate
            // is reached or the after-promo flag is set.
            return ChargingImproverConfig.isChargingImproverEnabled()
                    && (ChargingImproverPrefs.isClickRateReached() || ChargingImproverConfig.isFeatureEnabled("show_improver_after_nolongershow"));
        } else {
            // Old version: the config switch or a listed version code is needed, and in both cases
            // the click rate must also be reached.
            boolean enabledOld = ConfigManager.getBoolean(false, "Application", "ChargingImprover", "Enabled") || isImproverVersionListed();
            return enabledOld && ChargingImproverPrefs.isClickRateReached();
        }
    }
    public static boolean isChargingImproverPromoVisible() {
        // This is the stage before the click rate is reached, which is the condition
        // isCableReportAfterImproverHidden waits on.
        return PanelUtils.isNewVersion() && ChargingImproverConfig.isChargingImproverEnabled() && !ChargingImproverPrefs.isClickRateReached();
    }

    public static boolean isImproverVersionSupported() {
        // Older versions need a version code at or above FirstVersionCode, which defaults to 67.
        return PanelUtils.isNewVersion() || HSApplication.getUpdateInfo().appVersionCode >= ConfigManager.getInteger(67, "Application", "ChargingImprover", "FirstVersionCode");
    }

    public static boolean shouldShowAdAfter82() {
        // True when the version code is at least 82 and the config flag is off; a missing flag
        // reads as false.
        return HSApplication.getUpdateInfo().appVersionCode >= 82 && !ConfigManager.getBoolean(false, "Application", "ChargingImprover", "RequestAndShowAdAfter82");
    }

    private static boolean isOsVersionSupportedForToolbar() {
        List<Integer> osList = ConfigManager.getList("Application", "NotificationToolbar", "EnableOSVersionList");
        int currentOSVersion = Build.VERSION.SDK_INT;
        // A missing list means unsupported; the SDK level is boxed to Integer for the contains
        // check.
        return osList != null && osList.contains(currentOSVersion);
    }

    private static boolean isToolbarVersionSupported() {
        boolean abTestCodeEnabled = false;
        int currentVersion = HSApplication.getUpdateInfo().appVersionCode;
        int alwaysShowVersion = ConfigManager.getInteger(0, "Application", "NotificationToolbar", "EnableWhenVersionLessAndEqual");
        // Versions up to the threshold, which defaults to 0, always pass. Above it, the version
        // must be in the config list; e.g. threshold 70, version 72 and list [72, 75] give true.
        if (currentVersion > alwaysShowVersion) {
            List<Integer> testCodeList = null;
            try {
                testCodeList = ConfigManager.getList("Application", "NotificationToolbar", "ToolbarEnableVersionCode");
            } catch (Exception e) {
                // A failed config read is logged through the Crashlytics flag only and is treated
                // as not listed.
                EventLogger.logEvent("Toolbar_Version_Control_Fail", EventLogger.flagCrashlytics);
            }
            if (testCodeList == null) {
                abTestCodeEnabled = false;
            } else {
                String codes = Arrays.toString(testCodeList.toArray());
                abTestCodeEnabled = testCodeList.contains(currentVersion);
            }
        } else {
            abTestCodeEnabled = true;
        }

        return abTestCodeEnabled;
    }

    private static boolean isImproverVersionListed() {
        int currentVersion = HSApplication.getUpdateInfo().appVersionCode;
        boolean enabledOld = false;
        List<Integer> versions = null;
        try {
            // Any exception from the config read is swallowed, which leaves versions null and the
            // result false.
            versions = ConfigManager.getList("Application", "ChargingImprover", "EnableVersionCode");
        } catch (Exception e) {
        }
        if (versions == null) {
            enabledOld = false;
        } else {
            enabledOld = versions.contains(currentVersion);
            String codes = Arrays.toString(versions.toArray());
        }
        return enabledOld;
    }
}
