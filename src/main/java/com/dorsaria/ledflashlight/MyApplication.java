/*
 * Sets up the flashlight app's process. In the main process, onCreate wires remote config,
 * Autopilot, consent-gated analytics, ad SDK settings, push, and the charging screen and report,
 * then registers receivers and notification-center observers that redo parts of that setup later.
 * The attribution result, every config change and Autopilot's user-init-complete broadcast each
 * lead back into setupChargingAd, so that method is run repeatedly and must tolerate it. Session
 * start and end events reset shared flags in TouchState and AppSettings and refresh the
 * notification toolbar. An activity lifecycle tracker keeps the list of resumed activities and
 * whether the charging screen activity is visible.
 */
package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.bravoria.chargingad.AcbChargingScreenActivity;
import com.bravoria.chargingad.ChargingScreenManager;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.app.framework.GdprConsent;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.utils.HSVersionControlUtils;
import com.tormerio.chargingimprover.ChargingImproverManager;
import com.tormerio.chargingreport.ChargingReportConfig;
import com.tormerio.chargingreport.ChargingReportManager;
import com.tormerio.chargingreport.EventTracker;
import com.tormerio.chargingreport.views.ReportVisibilityChecker;
import com.tormerio.commons.analytics.InstallerInfo;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.PreferenceStore;
import com.selvivo.util.PrefsHelper;
import com.selvivo.util.Threads;
import com.dorsaria.AppInitializer;
import com.dorsaria.AutopilotConfig;
import com.dorsaria.adapter.SettingsAdapter;
import com.dorsaria.ads.AdManager;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.GdprUtils;
import com.dorsaria.charging.IntentUtils;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.content.ContentLoader;
import com.dorsaria.content.ContentManager;
import com.dorsaria.config.TouchState;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.promote.PromoteManager;
import com.dorsaria.display.AppSettings;
import com.dorsaria.toolbar.NotificationToolbar;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.vallara.AcbSettings;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.expressad.ExpressAdManager;
import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.util.ProviderCaller;
import net.vallara.common.analytics.flyer.FlyerTracker;
import net.vallara.gdpr.GdprSettings;

public class MyApplication extends HSApplication {
    /**
     * Holds this package's activities from resume to pause, kept by ActivityTracker; LinkedList
     * removal takes out the first matching entry.
     */
    public List<Activity> runningActivities = new LinkedList<>();
    /**
     * Becomes true once Crashlytics, Firebase collection and push have been started, either in
     * onCreate or on a later consent acceptance; both paths check it so that the start happens at
     * most once per process.
     */
    static boolean analyticsInitialized = false;
    private static HashSet<String> unusedKeySet = new HashSet<>(2);
    /**
     * Set 500 ms after an attribution result broadcast is handled; result broadcasts that arrive
     * once it is true are ignored.
     */
    public static boolean appsFlyerReady = false;
    /**
     * True between onActivityStarted and onActivityStopped of the charging screen activity.
     */
    private boolean chargingShowing;

    /**
     * The timer runs 3 seconds with empty ticks, then launches FlashlightActivity from the app
     * context and ends the process with System.exit, so setup in onCreate runs again in a fresh
     * process under the changed consent state.
     */
    public static void updateGdprState() {
        new CountDownTimer(3000L, 1000L) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                IntentUtils.startActivity(HSApplication.getAppContext(), new Intent(HSApplication.getAppContext(), FlashlightActivity.class));
                System.exit(0);
            }
        }.start();
    }

    /**
     * Registered in onCreate for the attribution result action. After 500 ms it marks attribution
     * ready, refreshes push, and sends CONFIG_CHANGED limited to this package; a second runnable,
     * 1000 ms after that, builds InstallerInfo from the conversion data and logs the install
     * source.
     */
    private BroadcastReceiver appsFlyerReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            if ("hs.app.appsflyer.result".equals(intent.getAction()) && !appsFlyerReady) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public final void run() {
                        appsFlyerReady = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override public final void run() {
                                MyApplication application = MyApplication.this;
                                FlyerTracker.getConversionData();
                                InstallerInfo adkitInstallerInfo = new InstallerInfo(
                                    FlyerTracker.getConversionData());
                                // Only non-organic installs are logged; for organic ones the
                                // runnable does nothing.
                                if (!adkitInstallerInfo.isOrganic) {
                                    Map outputs = new HashMap<>();
                                    String installType = adkitInstallerInfo.installType.name();
                                    outputs.put("ad_set", adkitInstallerInfo.adSet);
                                    outputs.put("ad_set_id", adkitInstallerInfo.adSetId);
                                    outputs.put("ad_id", adkitInstallerInfo.adId);
                                    // Install type, media source and ad set are joined with '|' in
                                    // that order.
                                    String publisher_debug_info = installType + "|" + adkitInstallerInfo.mediaSource + "|" + adkitInstallerInfo.adSet;
                                    outputs.put("install_type", installType);
                                    outputs.put("publisher_debug_info", publisher_debug_info);
               // Agency_Info is sent on every handled non-organic result, with the UserLevel
               // config value or "not_configured" as fallback.
               EventLogger.logEvent2("Agency_Info","install_type",installType,
                   "user_level",ConfigManager.getString("not_configured", new String[]{"UserLevel"})+ "");
                                    // New_User_Agency_Info is sent at most once per install and
                                    // only when PanelUtils.isSameAppVersion holds; the preference
                                    // flag is written before the event is logged.
                                    if (PanelUtils.isSameAppVersion()) {
                                        if (!PreferenceStore.getDefault().getBoolean("PREF_KEY_AGENCY_INFO_LOGGED", false)) {
                                            PreferenceStore.getDefault().putBoolean("PREF_KEY_AGENCY_INFO_LOGGED", true);
                    EventLogger.logEvent2("New_User_Agency_Info","install_type",installType,
                        "user_level",ConfigManager.getString("not_configured", new String[]{"UserLevel"}) + "",
                        "version_code",HSApplication.getCurrentLaunchInfo().appVersionCode + "");

                                        }
                                    }
                                }
                            }
                        }, 1000);
                        PushManager.getInstance().refresh();
                        Intent intent = new Intent("hs.commons.config.CONFIG_CHANGED");
                        // setPackage keeps this broadcast inside the app.
                        intent.setPackage(HSApplication.getAppContext().getPackageName());
                        HSApplication.getAppContext().sendBroadcast(intent);
                    }
                }, 500);
            }
        }
    };

    /**
     * This returns the flag set in onCreate or on GDPR acceptance.
     */
    public static boolean isAnalyticsInitialized() {
        return analyticsInitialized;
    }

    /**
     * Registered in onCreate for both session start and session end. Any exception is printed and
     * passed to EventLogger.logException so it does not escape to the notification center.
     */
    private INotificationObserver sessionListener = new INotificationObserver() {
        private boolean firstSession = true;

        @Override public final void onReceive(String eventName, HSBundle bundle) {
            try {
                if ("hs.app.session.SESSION_START".equals(eventName)) {
                    Log.e("TAG", "device name is " + Build.MANUFACTURER + "  " + Build.MODEL);

                    // Each new session starts with honeyCombActive cleared.
                    TouchState.honeyCombActive = false;

                    // Alerts are switched off when brightnessLevel equals 1 or the device is not
                    // supported; this listener never switches them back on.
                    if (1 == AppSettings.brightnessLevel || !AppSettings.isDeviceSupported()) {
                        AlertManager.getInstance().showAlerts = false;
                    }

                    if (firstSession) {
                        firstSession = false;
                    }

                    // The toolbar switch is re-evaluated on each session start.
                    refreshToolbarState();
                }
                // Session end clears the per-session ad-shown and pro-unlocked flags, so each new
                // session starts with both false.
                if ("hs.app.session.SESSION_END".equals(eventName)) {
                    AppSettings.adsShown = false;
                    AppSettings.proUnlocked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logException(e);
            }
        }
    };
    /**
     * Copies the HoneyComb section under Application from the raw config map into TouchState, then
     * reruns config-dependent setup. Parsing stops at the first failing step: a wrong type fails a
     * cast, and a missing AlertWhenAppEnd or EntryIcon map throws on get. The empty catch then
     * ends the block, so fields set before that keep their new values and later ones keep their
     * old values.
     */
    private INotificationObserver configChangeListener = new INotificationObserver() {
        @Override public final void onReceive(String eventName, HSBundle bundle) {

            Map rawData = HSConfig.getConfigMap();

            try {
                TouchState touchState = TouchState.getInstance();
                StringBuilder stringBuilder = new StringBuilder("honey comb data = ");
                stringBuilder.append(rawData);

                if (rawData != null && !rawData.isEmpty()) {
                    Map application = (Map) rawData.get("Application");
                    if (application != null && !application.isEmpty()) {
                        Map honeyComb = (Map) application.get("HoneyComb");
                        if (honeyComb != null && !honeyComb.isEmpty()) {
                            TouchState.honeyCombPackageName =
                                (String) honeyComb.get("HoneyCombPackageName");

                            touchState.alertWhenAppEnd = (Map) honeyComb.get("AlertWhenAppEnd");
                            TouchState.showWhenClickHomeButton =
                                (Boolean) touchState.alertWhenAppEnd.get("ShowWhenClickHomeButton");

                            // IconShowConditions is taken through PanelUtils.getRegionalConfig
                            // rather than read directly from the map.
                            touchState.iconShowConditions =
                                PanelUtils.getRegionalConfig(honeyComb, "IconShowConditions");

                            Map entry = (Map) honeyComb.get("EntryIcon");
                            touchState.iconStyle = (Integer) ((Map) entry).get("IconStyle");

                            Map content = (Map) honeyComb.get("Content");
                            // The four text fields are only updated when a non-empty Content map
                            // exists; otherwise they keep their previous values.
                            if (content != null && !content.isEmpty()) {
                                touchState.adTitle = PanelUtils.getLocalizedConfigString(content, "AdTitle");
                                touchState.adBody = PanelUtils.getLocalizedConfigString(content, "AdBody");
                                touchState.bubble = PanelUtils.getLocalizedConfigString(content, "Bubble");
                                touchState.buttonTitle = PanelUtils.getLocalizedConfigString(content, "ButtonTitle");
                            }
                        }
                    }
                }

                TouchState.getInstance();
            } catch (Exception e) {
            }

            // These refresh calls follow the try block, so they run on every config change whether
            // or not parsing finished.
            AppInitializer.refresh();
            setupChargingAd();
            StartupHelper.scheduleStartup();

            PromoteManager.getInstance().loadConfig();
            PushManager.getInstance().refresh();
        }
    };

    /**
     * When this is the first session after install or upgrade and the toolbar preference is
     * already enabled, the toggle is marked as touched through ToolbarPrefs. When the touched
     * preference is still false, the switch is set from
     * Application/NotificationToolbarToggle/DefaultSwitch, with true passed as the fallback. The
     * notification is updated in every case.
     */
    static void refreshToolbarState() {
        if ((HSVersionControlUtils.isFirstSessionSinceInstallation() || HSVersionControlUtils.isFirstSessionSinceUpgrade())
                && PreferenceStore.getDefault().getBoolean("PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED", false)) {
            ToolbarPrefs.markToolbarToggleTouched();
        }
        if (!PreferenceStore.getDefault().getBoolean("PREF_KEY_NOTIFICATION_TOOLBAR_TOGGLE_TOUCHED", false)) {
            ToolbarPrefs.setToolbarEnabled(
                ConfigManager.getBoolean(true,
                    new String[]{"Application", "NotificationToolbarToggle", "DefaultSwitch"}));
        }
        NotificationToolbar.getInstance().updateNotification();
    }

    /**
     * Registered in onCreate only when the Autopilot config fetch has not finished at startup.
     * When the user-init-complete action arrives, it updates the toolbar notification, reruns
     * setupChargingAd and preloads an ad.
     */
    private BroadcastReceiver autopilotReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            NotificationToolbar.getInstance().updateNotification();
            setupChargingAd();
            AdManager.getInstance().preloadAd();
        }
    };

    /**
     * Does nothing unless ChargingHelper reports the charging feature enabled. It assigns a new
     * policy, background drawable and app-name setting to the charging screen manager, builds and
     * initializes the cable charging report with its logger and visibility checker, and sets
     * express-ad placements. It runs from onCreate, on each config change and on Autopilot init,
     * so these fields are reassigned with fresh instances every time.
     */
    private void setupChargingAd() {
        if (ChargingHelper.isChargingFeatureEnabled()) {
            ChargingScreenManager.getInstance();
            ChargingScreenManager.getInstance().policy = new ChargingScreenManager.ChargingPolicy() {
                @Override public final void logEvent(String event, String... keyAndValues) {
                    EventLogger.logEvent2(event, keyAndValues);
                }

                @Override public final boolean isEnabled() {
                    return ChargingHelper.isLockscreenEnabled();
                }

                // Whether the screen may appear on the keyguard follows
                // Application/Charging/ChargingLockscreen/EnablePreloadAd, with false passed as
                // the fallback.
                @Override public final boolean isAllowedOnKeyguard() {
                    return ConfigManager.getBoolean(false,
                        new String[]{"Application", "Charging", "ChargingLockscreen", "EnablePreloadAd"});
                }
            };
            ChargingScreenManager.getInstance().background = getResources().getDrawable(
                R.drawable.lib_charging_ad_icon_2);

            ChargingScreenManager manager = ChargingScreenManager.getInstance();
            String appName = getResources().getString(R.string.app_name);
            manager.settings.putString("com.bravoria.charingad.charingscreen.appname", appName);
            // START CHARGING REPORT

            ChargingReportConfig.Builder builder = new ChargingReportConfig.Builder();
            // The report name matches the express-ad placement set after the report is configured.
            builder.name = "CableReportPro";
            builder.percent = R.drawable.lib_charging_ad_icon_2;
            builder.label = getResources().getString(R.string.smart_lock_setting_title_text);
            builder.startTime = PanelUtils.getStartTime();
            builder.rule = new ChargingReportConfig.ReportRule() {
                @Override public final boolean isEnabled() {
                    return ChargingScreenManager.getInstance().canShowChargingScreen();
                }

                // The one-day value is 24 × 60 × 60 × 1000 = 86400000 ms; it is chosen only for a
                // new-version user with the cable-report-after-improver setting hidden, and every
                // other case returns -1.
                @Override public final long getIntervalMillis() {
                    // One day when the cable report follows the improver, otherwise no delay
                    return PanelUtils.isNewVersion() && ChargingHelper.isCableReportAfterImproverHidden()
                        ? 86400000L : -1L;
                }
            };
            // Each of the five scenes needs both the cable report switch from ChargingHelper and
            // its own flag under Application/ChargingReport/ChargeReportScene. Turning the cable
            // report off hides every scene, whatever the scene flags say.
            builder.stateChecker = new ChargingReportConfig.StateChecker() {
                @Override public final boolean showOnPlugUnlocked() {
                    return ChargingHelper.isCableReportEnabled() && HSConfig.getBoolean(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Unlocked"});
                }

                @Override public final boolean showOnPlugLocked() {
                    return ChargingHelper.isCableReportEnabled() && HSConfig.getBoolean(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Locked"});
                }

                @Override public final boolean showWhileCharging() {
                    return ChargingHelper.isCableReportEnabled() && HSConfig.getBoolean(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Charging"});
                }

                @Override public final boolean showOnUnplugUnlocked() {
                    return ChargingHelper.isCableReportEnabled() && HSConfig.getBoolean(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Unlocked"});
                }

                @Override public final boolean showOnUnplugLocked() {
                    return ChargingHelper.isCableReportEnabled() && HSConfig.getBoolean(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Locked"});
                }
            };
            ChargingReportManager.InstanceHolder.getInstance().initialize(new ChargingReportConfig(builder));
            ChargingReportManager.InstanceHolder.getInstance().eventLogger = new EventTracker() {
                @Override public final void logEvent(String event, boolean needCrashMessage, String... keyAndValues) {
                    // needCrashMessage selects logEvent2 over plain logEvent; both receive the
                    // same key/value pairs.
                    if (needCrashMessage) {
                        EventLogger.logEvent2(event, keyAndValues);
                    } else {
                        EventLogger.logEvent(event, keyAndValues);
                    }
                }

                // The event name and the first flag become the two strings passed with
                // AcbAdNative_Viewed_In_App.
                @Override public final void logEvent(String event, boolean first) {
                    EventLogger.logEvent("AcbAdNative_Viewed_In_App", new String[]{event, String.valueOf(first)});
                }

                // Logs each report show; for new-version users it also disables the charging
                // improver config through AutopilotConfig, tagged "cablereport_show", and logs a
                // round-two event.
                @Override public final void flush() {
                    EventLogger.logEvent("ChargingReportView_Show");
                    if (PanelUtils.isNewVersion()) {
                        AutopilotConfig.ChargingImproverConfig.disableAndLogChargingEvent("cablereport_show");
                        EventLogger.logEvent("round2_cablereport_show");
                    }
                }
            };
            ChargingReportManager.InstanceHolder.getInstance()
                .visibilityChecker = new ReportVisibilityChecker() {
                // This is the inverse of the one-day interval condition: shouldShow is
                // !(newVersion && hidden), so the report is hidden exactly when the interval is
                // one day.
                @Override public final boolean shouldShow() {
                    return !PanelUtils.isNewVersion() || !ChargingHelper.isCableReportAfterImproverHidden();
                }
            };

            // END CHARGING REPORT
            ExpressAdManager.getInstance().setPlacements(new String[] { "CableReportPro" });

            // A new BatteryBoostAlertHandler is installed on every call.
            ChargingImproverManager.getInstance().setCallback(new BatteryBoostAlertHandler());

            if (ChargingHelper.isLockscreenEnabled()) {
                ExpressAdManager.getInstance().setPlacements(new String[] { "CablePro" });
            }
        }
    }

    /**
     * When PanelUtils.isSameAppVersion holds, nine delayed events are posted on the main looper,
     * once per install through the lv_logged flag. Otherwise, a user whose first launch had
     * version code 64 or lower gets one Old_User_Agency_Info event 20 seconds later, once through
     * old_user_attribution. All other users get no events here. Delayed events only fire if the
     * process is still alive when they come due.
     */
    private void trackUserLevel() {
        if (PanelUtils.isSameAppVersion()) {
            if (!PreferenceStore.getDefault().getBoolean("lv_logged", false)) {
                int[] times = new int[] { 20, 40, 65, 95, 125, 365, 1850, 7300, 11000 };

                // Each level is both the delay in seconds and the event suffix. For example, level
                // 65 is posted after 65 × 1000 = 65000 ms and logs New_User_Agency_Info_65; the
                // last, 11000, fires after about 3 hours 3 minutes.
                for (int i = 0; i < times.length; ++i) {
                    final int level = times[i];

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public final void run() {
                            EventLogger.logEvent("New_User_Agency_Info_Version_86",
                                EventLogger.flagCrashlytics,
                        new String[]{"user_level",ConfigManager.getString("not_configured", new String[]{"UserLevel"})+""});
                            String tlv =  ConfigManager.getString("not_configured", new String[]{"UserLevel"});
                            Log.e("WifiStateChange2",tlv);
                            EventLogger.logEvent("New_User_Agency_Info_"+level,
                                EventLogger.flagCrashlytics,
                                new String[]{"user_level",ConfigManager.getString("not_configured", new String[]{"UserLevel"})+"",
                                "version_code",HSApplication.getCurrentLaunchInfo().appVersionCode+"",
                                "double_check","Removed-"+ConfigManager.getString("not_configured", new String[]{"UserLevel"})});
                        }
                    }, level * 1000);
                }

                // The flag is written as soon as the runnables are posted, before any has run, so
                // later launches post none of them even if the process ended before they fired.
                PreferenceStore.getDefault().putBoolean("lv_logged", true);
            }
        } else if (HSApplication.getFirstLaunchInfo().appVersionCode <= 64) {
            // Here the flag is written before the runnable is posted, which gives the same
            // once-only rule.
            if (!PreferenceStore.getDefault().getBoolean("old_user_attribution", false)) {
                PreferenceStore.getDefault().putBoolean("old_user_attribution", true);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public final void run() {
                        Log.e("WifiStateChange2", ConfigManager.getString("not_configured", new String[]{"UserLevel"}));
                        EventLogger.logEvent("Old_User_Agency_Info", EventLogger.flagCrashlytics,
                    new String[]{"user_level",ConfigManager.getString("not_configured", new String[]{"UserLevel"})+"",
                    "version_code",HSApplication.getCurrentLaunchInfo().appVersionCode+"",
                    "first_version_code",HSApplication.getFirstLaunchInfo().appVersionCode+""});
                    }
                }, 20000L);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after super.attachBaseContext and before onCreate, so classes
        // outside the primary dex can be loaded by everything that follows.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected final String getConfigFileName() {
        // HSApplication obtains the config file name through this override.
        return "config-r.ya";
    }

    /**
     * Other processes get only the base onCreate and the app context; all setup below runs in the
     * main process. Within that block, content loading starts first on a background thread, and
     * Autopilot is initialized before its audience property and provider call. Consent handling
     * comes before the ad SDK and observers, and the flashlight live-time work is deferred 5
     * seconds.
     */
    @Override
    public void onCreate() {
        StringBuilder stringBuilder = new StringBuilder("onCreate getResource : ");
        stringBuilder.append(getResources());
        super.onCreate();

        HSApplication.initAppContext(this);

        if (isMainProcess()) {

            ContentManager contentManager = ContentManager.getInstance();
            // ready is cleared before ContentLoader is handed to a background thread.
            contentManager.ready = false;
            Threads.runOnBackgroundThread(new ContentLoader(contentManager));

            registerReceiver(appsFlyerReceiver, new IntentFilter("hs.app.appsflyer.result"));

            new PrefsHelper(this);
            SettingsAdapter.readSettings();
            HSApplication.AppInfo oldApp = HSApplication.getLastLaunchInfo();
            // On the first launch there is no last launch, and the old version code is taken as 1.
            int oldVersionCode = oldApp == null ? 1 : oldApp.appVersionCode;
            int newVersionCode = HSApplication.getCurrentLaunchInfo().appVersionCode;
            StringBuilder builder = new StringBuilder("Old version: ");
            builder.append(oldVersionCode);
            builder.append(", new version: ");
            builder.append(newVersionCode);

            // Autopilot must be initialized before the audience property and provider call below
            // use it.
            Autopilot.initialize(this, "Autopilot_Config.json");

            // The audience is tagged New_User or Old_User from PanelUtils.isNewVersion.
            Autopilot.setAudienceProperty("panel_user_type", PanelUtils.isNewVersion() ? "New_User" : "Old_User");

            Uri provider = AutopilotProvider.getCallUri(this);
            // Asks the Autopilot provider, through its call URI, for the default remote config
            // with no argument and no extras.
            ProviderCaller.call(this, provider, "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);

            // The receiver is registered only while the autopilot config fetch has not finished at
            // startup.
            if (!Autopilot.isConfigFetchFinished()) {
                IntentFilter autopilotFilter = new IntentFilter();

                autopilotFilter.addAction("net.vallara.autopilot.USER_INIT_COMPLETE");

                registerReceiver(autopilotReceiver, autopilotFilter);
            }

            AppInitializer.init();

            // When GdprUtils.shouldShowConfirm holds at startup, consent is granted here directly,
            // and Crashlytics, push and Firebase collection start at once. Setting
            // analyticsInitialized keeps the listener below from starting them again.
            if (GdprUtils.shouldShowConfirm() && !analyticsInitialized) {
                Fabric.with(this, new Crashlytics());
                GdprConsent.setConsentGranted(true);

                PushManager.getInstance().start();

                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

                analyticsInitialized = true;
            }

            // Handles later consent changes. The first acceptance starts the same three services
            // if onCreate did not; a change from ACCEPTED to any other state restarts the process
            // through updateGdprState.
            GdprConsent.addConsentStateListener(new GdprConsent.ConsentStateListener() {
                @Override public final void onConsentStateChanged(GdprConsent.ConsentState old, GdprConsent.ConsentState newState) {
                    StringBuilder stringBuilder = new StringBuilder("onGDPRStateChanged == ");
                    stringBuilder.append(newState);
                    stringBuilder.append("  old == ");
                    stringBuilder.append(old);

                    if (GdprUtils.isAccepted()) {
                        if (analyticsInitialized) return;

                        Fabric.with(MyApplication.this, new Crashlytics());

                        analyticsInitialized = true;

                        FirebaseAnalytics.getInstance(MyApplication.this).setAnalyticsCollectionEnabled(true);

                        PushManager.getInstance().start();
                    }

                    if (old == GdprConsent.ConsentState.ACCEPTED && newState != old) {
                        updateGdprState();
                    }
                }
            });

            // Firebase collection is switched off for a GDPR user whose consent state is anything
            // other than ACCEPTED.
            if (GdprConsent.isGdprUser() && GdprConsent.getConsentState() != GdprConsent.ConsentState.ACCEPTED) {
                GdprSettings.getInstance().setGdprInfo(4, 2);
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
            }

            // The ad SDK is initialized before its expiry setting is posted below.
            AcbSettings.Holder.getInstance().init(this);
            AcbSettings.Holder.getInstance();

            final AcbSettings adSdk = AcbSettings.Holder.getInstance();
            // Ad expiry comes from Application/AdConfigExpiredMinutes, with 720 passed as the
            // fallback (720 minutes = 12 hours). It is applied by posting to the SDK config
            // handler rather than set directly.
            final int expiredAdTime = ConfigManager.getInt(720,
                new String[]{"Application", "AdConfigExpiredMinutes"});
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                @Override public final void run() {
                    adSdk.setAdExpiredMinutes(expiredAdTime);
                }
            });
            ExpressAdManager.getInstance().setPlacements(new String[] { "BannerPro" });

            // One observer instance serves both session events; onTerminate removes it along with
            // configChangeListener.
            HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_START", this.sessionListener);
            HSGlobalNotificationCenter.addObserver("hs.app.session.SESSION_END", this.sessionListener);
            HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", this.configChangeListener);

            setupChargingAd();
            // After 5 seconds this registers the controller's screen receiver for user-present and
            // screen-on, and starts live-time tracking from the current elapsedRealtime. It then
            // reports and zeroes any nonzero time_has_live value, increments count_total_live by
            // one, and posts liveTimeTask after 120000 ms, which is 2 minutes.
            Threads.postDelayed(new Runnable() {
                @Override public final void run() {
                    FlashlightController controller = FlashlightController.getInstance();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.USER_PRESENT");
                    filter.addAction("android.intent.action.SCREEN_ON");
                    HSApplication.getAppContext().registerReceiver(controller.screenReceiver, filter);
                    controller.startTime = SystemClock.elapsedRealtime();
                    controller.lastCheckTime = controller.startTime;
                    controller.updateLiveTime();
                    long liveTime = PrefsHelper.get("prefs_default_main").getLong("time_has_live", 0L);
                    if (liveTime != 0L) {
                        int flag = EventLogger.flagCrashlytics;
                        String[] params = new String[2];
                        params[0] = "Time";
                        // Bucket the recorded live time by minutes and hours
                        long minutes = liveTime / 60000L;
                        long hours = minutes / 60L;
                        // Traced labels: 5 minutes gives "10min", 20 minutes gives "10-30min", 45
                        // minutes gives hours 0 and "0", 90 minutes gives "1", 30 hours gives
                        // "24-48", and 50 hours gives "48+". Exactly 48 hours gives "24-48", and
                        // plain numbers run from "0" to "10".
                        params[1] = minutes < 10L ? "10min"
                                : minutes < 30L ? "10-30min"
                                : hours > 48L ? "48+" : hours > 24L ? "24-48" : hours > 10L ? "10-24" : String.valueOf(hours);
                        EventLogger.logEvent("DAU_Application_Live", flag, params);
                        PrefsHelper.get("prefs_default_main").putLong("time_has_live", 0L);
                    }
                    PrefsHelper livePrefs = PrefsHelper.get("prefs_default_main");
                    livePrefs.putInt("count_total_live", livePrefs.getInt("count_total_live", 0) + 1);
                    controller.handler.postDelayed(controller.liveTimeTask, 120000L);
                }
            }, 5000L);

            // This tracker maintains runningActivities and chargingShowing.
            registerActivityLifecycleCallbacks(new ActivityTracker());

            trackUserLevel();

            // keepAliveEnabled comes from prefs_ka_enable, with false as the fallback. A device
            // token that is already available is handled now, and the observer added below handles
            // tokens that arrive later.
            PushManager pushManager = PushManager.getInstance();
            pushManager.keepAliveEnabled = PrefsHelper.get("prefs_default_main").getBoolean("prefs_ka_enable", false);
            String deviceToken = com.tormerio.app.push.impl.PushManager.getDeviceToken();
            if (!TextUtils.isEmpty(deviceToken)) {
                pushManager.handleDeviceToken(deviceToken);
            }
            INotificationObserver tokenListener = pushManager.deviceTokenListener;
            HSGlobalNotificationCenter.addObserver("hs.app.push.DEVICETOKEN_RECEIVED", tokenListener);
            HSGlobalNotificationCenter.addObserver("hs.app.push.MSG_RECEIVED", pushManager.messageListener);

            // Startup scheduling runs last here, and again on every config change.
            StartupHelper.scheduleStartup();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so in normal use these observers stay registered for the life of the process.
        HSGlobalNotificationCenter.removeObserver(this.sessionListener);
        HSGlobalNotificationCenter.removeObserver(this.configChangeListener);
        super.onTerminate();
    }

    /**
     * Keeps the list of this package's resumed activities and flips chargingShowing around the
     * charging screen activity's start and stop; the remaining callbacks change no state.
     */
    private final class ActivityTracker
        implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            // The activity's package name is compared with the application's own.
            if (getPackageName().equals(activity.getPackageName())) {
                runningActivities.add(activity);
            }
        }

        @Override public void onActivityPaused(Activity activity) {
            if (getPackageName().equals(activity.getPackageName())) {
                runningActivities.remove(activity);
            }
        }

        @Override public void onActivityStopped(Activity activity) {
            // The flag is cleared on stop and set on start, so it reflects only the most recent
            // start or stop of any charging screen instance.
            if (activity instanceof AcbChargingScreenActivity) {
                StringBuilder stringBuilder = new StringBuilder("charging stop ");
                stringBuilder.append(activity);
                stringBuilder.append("  charging == ");
                stringBuilder.append(chargingShowing);
                chargingShowing = false;
            }
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override public void onActivityStarted(Activity activity) {
            if (activity instanceof AcbChargingScreenActivity) {
                StringBuilder stringBuilder = new StringBuilder("charging start ");
                stringBuilder.append(activity);
                stringBuilder.append("  charging == ");
                stringBuilder.append(chargingShowing);
                chargingShowing = true;
            }
        }

        @Override public void onActivityDestroyed(Activity activity) {
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof AcbChargingScreenActivity) {
                StringBuilder stringBuilder = new StringBuilder("finish locker ");
                stringBuilder.append(activity);
            }
        }
    }
}
