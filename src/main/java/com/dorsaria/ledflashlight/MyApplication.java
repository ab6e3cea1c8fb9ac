package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.chargingimprover.m;
import com.dorsaria.AppInitializer;
import com.dorsaria.ChargingImprover;
import com.dorsaria.ads.AdManager;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.GdprUtils;
import com.dorsaria.charging.IntentUtils;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.ToolbarPrefs;
import com.dorsaria.content.ContentLoadTask;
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

import net.vallara.a_2$4;
import net.vallara.autopilot.core.AutopilotProvider;

public class MyApplication extends HSApplication {
    public List<Activity> runningActivities = new LinkedList<>();
    static boolean analyticsInitialized = false;
    private static HashSet<String> unusedKeySet = new HashSet<>(2);
    public static boolean appsFlyerReady = false;
    private boolean chargingShowing;

    public static void updateGdprState() {
        // onTick does nothing; only onFinish matters. After 3 s the process relaunches
        // FlashlightActivity and exits, so the next start runs onCreate again under the new
        // consent state.
        new CountDownTimer(3000L, 1000L) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                IntentUtils.startActivity(HSApplication.a(), new Intent(HSApplication.a(), FlashlightActivity.class));
                System.exit(0);
            }
        }.start();
    }

    private BroadcastReceiver appsFlyerReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            // appsFlyerReady is set only when the 500 ms runnable runs. It therefore blocks
            // broadcasts that arrive after that point, but not one that arrives in between.
            if ("hs.app.appsflyer.result".equals(intent.getAction()) && !appsFlyerReady) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public final void run() {
                        appsFlyerReady = true;
                        // Agency info is logged 1 s after the flag is set, which is 1.5 s after
                        // the broadcast.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override public final void run() {
                                MyApplication application = MyApplication.this;
                                net.vallara.common.analytics.c.a_2.a(application);
                                com.tormerio.commons.a.a.a_2.a_3 adkitInstallerInfo = new com.tormerio.commons.a.a.a_2.a_3(
                                    net.vallara.common.analytics.c.a_2.a(application));
                                if (!adkitInstallerInfo.c) {
                                    Map outputs = new HashMap<>();
                                    String installType = adkitInstallerInfo.a.name();
                                    outputs.put("ad_set", adkitInstallerInfo.d);
                                    outputs.put("ad_set_id", adkitInstallerInfo.e);
                                    outputs.put("ad_id", adkitInstallerInfo.f);
                                    String publisher_debug_info = installType + "|" + adkitInstallerInfo.b_3 + "|" + adkitInstallerInfo.d;
                                    outputs.put("install_type", installType);
                                    outputs.put("publisher_debug_info", publisher_debug_info);
               EventLogger.logEvent2("Agency_Info","install_type",installType,
                   "user_level",com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"})+ "");
                                    if (PanelUtils.isSameAppVersion()) {
                                        // New_User_Agency_Info is logged at most once while this
                                        // preference stays set, and only when isSameAppVersion()
                                        // is true.
                                        if (!com.tormerio.commons.f.i.a().a("PREF_KEY_AGENCY_INFO_LOGGED")) {
                                            com.tormerio.commons.f.i.a().b("PREF_KEY_AGENCY_INFO_LOGGED", true);
                    EventLogger.logEvent2("New_User_Agency_Info","install_type",installType,
                        "user_level",com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"}) + "",
                        "version_code",HSApplication.d().b + "");

                                        }
                                    }
                                }
                            }
                        }, 1000);
                        PushManager.getInstance().refresh();
                        Intent intent = new Intent("hs.commons.config.CONFIG_CHANGED");
                        // Restricting the broadcast to this package keeps it from reaching other
                        // apps.
                        intent.setPackage(HSApplication.a().getPackageName());
                        HSApplication.a().sendBroadcast(intent, com.tormerio.app.framework.c.a(HSApplication.a()));
                    }
                }, 500);
            }
        }
    };

    /**
     * This returns the flag set in onCreate or on GDPR acceptance. It does not read anything from
     * the process.
     */
    public static boolean readProcessName() {
        return analyticsInitialized;
    }

    private com.tormerio.commons.e.c sessionListener = new com.tormerio.commons.e.c() {
        private boolean firstSession = true;

        @Override public final void a(String s, com.tormerio.commons.f.b mapNotNull) {
            try {
                if ("hs.app.session.SESSION_START".equals(s)) {
                    Log.e("TAG", "device name is " + Build.MANUFACTURER + "  " + Build.MODEL);

                    TouchState.honeyCombActive = false;

                    if (1 == AppSettings.brightnessLevel || !AppSettings.isDeviceSupported()) {
                        com.tormerio.app.alerts.a_2.a();
                    }

                    if (firstSession) {
                        firstSession = false;
                    }

                    refreshToolbarState();
                }
                // These flags are cleared when a session ends, so each session starts with both
                // false.
                if ("hs.app.session.SESSION_END".equals(s)) {
                    AppSettings.adsShown = false;
                    AppSettings.proUnlocked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logException(e);
            }
        }
    };
    private com.tormerio.commons.e.c configChangeListener = new com.tormerio.commons.e.c() {
        @Override public final void a(String s, com.tormerio.commons.f.b mapNotNull) {

            Map rawData = com.tormerio.commons.config.a_2.c();

            // Only the outer maps are null-checked. A missing AlertWhenAppEnd, EntryIcon or
            // IconStyle, a null ShowWhenClickHomeButton, or a wrong type throws into the empty
            // catch. Fields assigned before the failure keep their new values and later ones keep
            // their old values.
            try {
                TouchState touchState = TouchState.getInstance();
                StringBuilder stringBuilder = new StringBuilder("honey comb data = ");
                stringBuilder.append(rawData.toString());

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

                            touchState.iconShowConditions =
                                PanelUtils.getRegionalConfig(honeyComb, "IconShowConditions");

                            Map entry = (Map) honeyComb.get("EntryIcon");
                            touchState.iconStyle = (Integer) ((Map) entry).get("IconStyle");

                            Map content = (Map) honeyComb.get("Content");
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

            // These run after the catch, so they run whether or not the HoneyComb parse succeeded.
            AppInitializer.refresh();
            setupChargingAd();
            StartupHelper.scheduleStartup();

            PromoteManager.getInstance().loadConfig();
            PushManager.getInstance().refresh();
        }
    };

    /**
     * Marking the toggle as touched comes first. Once it is touched, the remote DefaultSwitch
     * (default true) no longer overrides the stored toolbar setting.
     */
    static void refreshToolbarState() {
        if ((com.tormerio.app.c.c.b() || com.tormerio.app.c.c.d())
                && com.tormerio.commons.f.i.a().a("PREF_KEY_NOTIFICATION_TOOLBAR_ENABLED", false)) {
            ToolbarPrefs.markToolbarToggleTouched();
        }
        if (!com.tormerio.commons.f.i.a().a("PREF_KEY_NOTIFICATION_TOOLBAR_TOGGLE_TOUCHED", false)) {
            ToolbarPrefs.setToolbarEnabled(
                com.tormerio.commons.config.a_2.a(true,
                    new String[]{"Application", "NotificationToolbarToggle", "DefaultSwitch"}));
        }
        NotificationToolbar.getInstance().updateNotification();
    }

    private BroadcastReceiver autopilotReceiver = new BroadcastReceiver() {
        @Override public final void onReceive(Context context, Intent intent) {
            NotificationToolbar.getInstance().updateNotification();
            setupChargingAd();
            AdManager.getInstance().preloadAd();
        }
    };

    /**
     * Called from onCreate, on config change and on the autopilot broadcast, so it may run many
     * times. Each run replaces the listeners and builders set before. If the charging feature is
     * off, the whole block is skipped and nothing set earlier is undone.
     */
    private void setupChargingAd() {
        if (ChargingHelper.isChargingFeatureEnabled()) {
            com.bravoria.chargingad.a_2.e();
            com.bravoria.chargingad.a_2.e().d = new com.bravoria.chargingad.a_2.b() {
                @Override public final void a(String event, String... keyAndValues) {
                    EventLogger.logEvent2(event, keyAndValues);
                }

                @Override public final boolean a() {
                    return ChargingHelper.isLockscreenEnabled();
                }

                @Override public final boolean b() {
                    return com.tormerio.commons.config.a_2.a(false,
                        new String[]{"Application", "Charging", "ChargingLockscreen", "EnablePreloadAd"});
                }
            };
            com.bravoria.chargingad.a_2.e().k = getResources().getDrawable(
                R.drawable.lib_charging_ad_icon_2);

            com.bravoria.chargingad.a_2 manager = com.bravoria.chargingad.a_2.e();
            String appName = getResources().getString(R.string.app_name);
            manager.j.c("com.bravoria.charingad.charingscreen.appname", appName);
            // START CHARGING REPORT

            com.tormerio.chargingreport.b.a_2 builder = new com.tormerio.chargingreport.b.a_2();
            builder.a = "CableReportPro";
            builder.c = R.drawable.lib_charging_ad_icon_2;
            builder.d = getResources().getString(R.string.smart_lock_setting_title_text);
            builder.b = PanelUtils.getStartTime();
            builder.h = new com.tormerio.chargingreport.b.c() {
                @Override public final boolean a() {
                    return com.bravoria.chargingad.a_2.e().b();
                }

                @Override public final long b() {
                    // One day when the cable report follows the improver, otherwise no delay
                    return PanelUtils.isNewVersion() && ChargingHelper.isCableReportAfterImproverHidden()
                        ? 86400000L : -1L;
                }
            };
            // Each scene needs both the global cable report switch and its own ChargeReportScene
            // config flag.
            builder.e = new com.tormerio.chargingreport.b.b_2() {
                @Override public final boolean a() {
                    return ChargingHelper.isCableReportEnabled() && com.tormerio.commons.config.a_2.a(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Unlocked"});
                }

                @Override public final boolean b() {
                    return ChargingHelper.isCableReportEnabled() && com.tormerio.commons.config.a_2.a(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Locked"});
                }

                @Override public final boolean c() {
                    return ChargingHelper.isCableReportEnabled() && com.tormerio.commons.config.a_2.a(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Charging"});
                }

                @Override public final boolean d() {
                    return ChargingHelper.isCableReportEnabled() && com.tormerio.commons.config.a_2.a(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Unlocked"});
                }

                @Override public final boolean e() {
                    return ChargingHelper.isCableReportEnabled() && com.tormerio.commons.config.a_2.a(
                        new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Locked"});
                }
            };
            com.tormerio.chargingreport.c.a_2.a().a(new com.tormerio.chargingreport.b(builder, (byte) 0));
            com.tormerio.chargingreport.c.a_2.a().f_3 = new com.tormerio.chargingreport.a_2() {
                @Override public final void a(String event, boolean needCrashMessage, String... keyAndValues) {
                    // needCrashMessage chooses logEvent2 over logEvent. Other events from the
                    // report path go through logEvent.
                    if (needCrashMessage) {
                        EventLogger.logEvent2(event, keyAndValues);
                    } else {
                        EventLogger.logEvent(event, keyAndValues);
                    }
                }

                @Override public final void a(String event, boolean first) {
                    EventLogger.logEvent("AcbAdNative_Viewed_In_App", new String[]{event, String.valueOf(first)});
                }

                @Override public final void a() {
                    EventLogger.logEvent("ChargingReportView_Show");
                    // For new-version users, every cable report show also calls the improver's
                    // disable-and-log with "cablereport_show".
                    if (PanelUtils.isNewVersion()) {
                        ChargingImprover.ChargingImproverConfig.disableAndLogChargingEvent("cablereport_show");
                        EventLogger.logEvent("round2_cablereport_show");
                    }
                }
            };
            com.tormerio.chargingreport.c.a_2.a()
                .d = new com.tormerio.chargingreport.views.a_2() {
                @Override public final boolean a() {
                    // This is the inverse of the condition under which b() above returns the
                    // one-day delay.
                    return !PanelUtils.isNewVersion() || !ChargingHelper.isCableReportAfterImproverHidden();
                }
            };

            // END CHARGING REPORT
            net.vallara.ads.expressad.c.a().b(new String[] { "CableReportPro" });

            m.a().a(new BatteryBoostAlertHandler());

            if (ChargingHelper.isLockscreenEnabled()) {
                net.vallara.ads.expressad.c.a().b(new String[] { "CablePro" });
            }
        }
    }

    private void trackUserLevel() {
        if (PanelUtils.isSameAppVersion()) {
            if (!com.tormerio.commons.f.i.a().a("lv_logged")) {
                // Delays are in seconds and run from this call: 20 s up to 11000 s, about 3 h 3
                // min. The largest becomes 11000 * 1000 = 11,000,000 ms, well within int range.
                int[] times = new int[] { 20, 40, 65, 95, 125, 365, 1850, 7300, 11000 };

                for (int i = 0; i < times.length; ++i) {
                    final int level = times[i];

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override public final void run() {
                            EventLogger.logEvent("New_User_Agency_Info_Version_86",
                                EventLogger.flagCrashlytics,
                        new String[]{"user_level",com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"})+""});
                            String tlv =  com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"});
                            Log.e("WifiStateChange2",tlv);
                            EventLogger.logEvent("New_User_Agency_Info_"+level,
                                EventLogger.flagCrashlytics,
                                new String[]{"user_level",com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"})+"",
                                "version_code",HSApplication.d().b+"",
                                "double_check","Removed-"+com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"})});
                        }
                    }, level * 1000);
                }

                // The flag is set as soon as the runnables are posted, not after they fire.
                // Handler posts die with the process, so a process that ends before the 11000 s
                // mark loses the remaining events and never schedules them again.
                com.tormerio.commons.f.i.a().b("lv_logged", true);
            }
        } else if (HSApplication.e_3.b <= 64) {
            // The flag is set before the 20 s delay, so this event is scheduled at most once even
            // if the process ends first.
            if (!com.tormerio.commons.f.i.a().a("old_user_attribution")) {
                com.tormerio.commons.f.i.a().b("old_user_attribution", true);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public final void run() {
                        Log.e("WifiStateChange2", com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"}));
                        EventLogger.logEvent("Old_User_Agency_Info", EventLogger.flagCrashlytics,
                    new String[]{"user_level",com.tormerio.commons.config.a_2.a("not_configured", new String[]{"UserLevel"})+"",
                    "version_code",HSApplication.d().b+"",
                    "first_version_code",HSApplication.f().b+""});
                    }
                }, 20000L);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed after the base context is attached, because it needs that
        // context to reach the APK.
        MultiDex.install(this);
    }

    @Override
    protected final String i() {
        return "config-r.ya";
    }

    @Override
    public void onCreate() {
        StringBuilder stringBuilder = new StringBuilder("onCreate getResource : ");
        stringBuilder.append(getResources());
        super.onCreate();

        HSApplication.a(this);

        net.vallara.common.utils.b.a(this);
        if (h()) {

            ContentManager contentManager = ContentManager.getInstance();
            contentManager.loaded = false;
            com.selvivo.util.m.a(new ContentLoadTask(contentManager));

            registerReceiver(appsFlyerReceiver, new IntentFilter("hs.app.appsflyer.result"));

            new PrefsHelper(this);
            HSApplication.b oldApp = HSApplication.d_3;
            // When d_3 is null, the old version code is taken as 1.
            int oldVersionCode = oldApp == null ? 1 : oldApp.b;
            int newVersionCode = HSApplication.c_3.b;
            StringBuilder builder = new StringBuilder("Old version: ");
            builder.append(oldVersionCode);
            builder.append(", new version: ");
            builder.append(newVersionCode);

            net.vallara.autopilot.a_2.a(this, "Autopilot_Config.json");

            net.vallara.autopilot.a_2.a("panel_user_type", PanelUtils.isNewVersion() ? "New_User" : "Old_User");

            AutopilotProvider provider = AutopilotProvider.a(this);
            net.vallara.autopilot.d.d.a(this, provider, "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);

            // The receiver is registered only when the autopilot a() check is false at startup.
            if (!net.vallara.autopilot.a_2.a()) {
                IntentFilter autopilotFilter = new IntentFilter();

                autopilotFilter.addAction("net.vallara.autopilot.USER_INIT_COMPLETE");

                registerReceiver(autopilotReceiver, autopilotFilter, net.vallara.common.c.a_2.a(this), null);
            }

            AppInitializer.init();

            // analyticsInitialized keeps Crashlytics, push and Firebase collection from starting
            // twice in one process. The GDPR listener below checks the same flag.
            if (GdprUtils.shouldShowConfirm() && !analyticsInitialized) {
                Fabric.with(this, new Crashlytics());
                com.tormerio.app.framework.b.a(true);

                PushManager.getInstance().start();

                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

                analyticsInitialized = true;
            }

            com.tormerio.app.framework.b.a(new com.tormerio.app.framework.b.d() {
                @Override public final void a(com.tormerio.app.framework.b.b_2 old, com.tormerio.app.framework.b.b_2 newState) {
                    StringBuilder stringBuilder = new StringBuilder("onGDPRStateChanged == ");
                    stringBuilder.append(newState);
                    stringBuilder.append("  old == ");
                    stringBuilder.append(old);

                    if (GdprUtils.isAccepted()) {
                        // Returning here also skips the restart check below whenever analytics
                        // already run and isAccepted() holds.
                        if (analyticsInitialized) return;

                        Fabric.with(MyApplication.this, new Crashlytics());

                        analyticsInitialized = true;

                        FirebaseAnalytics.getInstance(MyApplication.this).setAnalyticsCollectionEnabled(true);

                        PushManager.getInstance().start();
                    }

                    // This fires only when the state leaves ACCEPTED. The app then restarts
                    // through updateGdprState.
                    if (old == com.tormerio.app.framework.b.b_2.ACCEPTED && newState != old) {
                        updateGdprState();
                    }
                }
            });

            // Firebase collection is switched off while b() holds and the consent state is
            // anything other than ACCEPTED.
            if (com.tormerio.app.framework.b.b() && com.tormerio.app.framework.b.c() != com.tormerio.app.framework.b.b_2.ACCEPTED) {
                net.vallara.a_2.a_3.a().a(4, 2);
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
            }

            net.vallara.a_2.a_3.a().a(this);
            net.vallara.a_2.a_3.a();

            net.vallara.a_2.i = new net.vallara.a_2.b() {
            };

            net.vallara.a_2 adSdk = net.vallara.a_2.a_3.a();
            // If the config key is absent, the default is 720 minutes, which is 12 hours.
            int expiredAdTime = com.tormerio.commons.config.a_2.a(720,
                new String[]{"Application", "AdConfigExpiredMinutes"});
            net.vallara.ads.common.h.d.a_2.a().a.post(new a_2$4(adSdk, expiredAdTime));
            net.vallara.ads.expressad.c.a().b(new String[] { "BannerPro" });

            // One listener handles both SESSION_START and SESSION_END and tells them apart by the
            // name it receives.
            com.tormerio.commons.e.a_2.a("hs.app.session.SESSION_START", this.sessionListener);
            com.tormerio.commons.e.a_2.a("hs.app.session.SESSION_END", this.sessionListener);
            com.tormerio.commons.e.a_2.a("hs.commons.config.CONFIG_CHANGED", this.configChangeListener);

            setupChargingAd();
            com.selvivo.util.m.a(new Runnable() {
                @Override public final void run() {
                    FlashlightController controller = FlashlightController.getInstance();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.USER_PRESENT");
                    filter.addAction("android.intent.action.SCREEN_ON");
                    HSApplication.a().registerReceiver(controller.screenReceiver, filter);
                    // elapsedRealtime counts time spent in deep sleep, and lastCheckTime starts
                    // equal to startTime.
                    controller.startTime = SystemClock.elapsedRealtime();
                    controller.lastCheckTime = controller.startTime;
                    controller.updateLiveTime();
                    long liveTime = com.selvivo.util.k.a("prefs_default_main").a("time_has_live", 0L);
                    // A stored value of 0 means there is nothing to report.
                    if (liveTime != 0L) {
                        int flag = EventLogger.flagCrashlytics;
                        String[] params = new String[2];
                        params[0] = "Time";
                        // Bucket the recorded live time by minutes and hours
                        long minutes = liveTime / 60000L;
                        long hours = minutes / 60L;
                        params[1] = minutes < 10L ? "10min"
                                : minutes < 30L ? "10-30min"
                                : hours > 48L ? "48+" : hours > 24L ? "24-48" : hours > 10L ? "10-24" : String.valueOf(hours);
                        EventLogger.logEvent("DAU_Application_Live", flag, params);
                        // Resetting to 0 stops the same live time from being reported on the next
                        // start.
                        com.selvivo.util.k.a("prefs_default_main").b("time_has_live", 0L);
                    }
                    com.selvivo.util.k.a("prefs_default_main").b("count_total_live");
                    // The first liveTimeTask run is 120000 ms (2 min) after this block. This block
                    // itself runs 5 s after onCreate.
                    controller.handler.postDelayed(controller.liveTimeTask, 120000L);
                }
            }, 5000L);

            registerActivityLifecycleCallbacks(new ActivityTracker());

            trackUserLevel();

            PushManager pushManager = PushManager.getInstance();
            // Keep-alive defaults to off when the preference is absent.
            pushManager.keepAliveEnabled = com.selvivo.util.k.a("prefs_default_main").a("prefs_ka_enable", false);
            String deviceToken = com.tormerio.app.push.impl.a_2.c();
            // A token that already exists is handled at once. Tokens that arrive later come
            // through the listener registered below.
            if (!TextUtils.isEmpty(deviceToken)) {
                pushManager.handleDeviceToken(deviceToken);
            }
            com.tormerio.commons.e.c tokenListener = pushManager.deviceTokenListener;
            com.tormerio.app.push.impl.a_2.a().b_3.a("hs.app.push.DEVICETOKEN_RECEIVED", tokenListener);
            com.tormerio.commons.e.a_2.a("hs.app.push.MSG_RECEIVED", pushManager.messageListener);

            // The config change listener schedules this startup work too.
            StartupHelper.scheduleStartup();
        }
    }

    @Override
    public void onTerminate() {
        // Android never calls onTerminate on production devices, only in emulated processes, so
        // these removals do not run there.
        com.tormerio.commons.e.a_2.a(this.sessionListener);
        com.tormerio.commons.e.a_2.a(this.configChangeListener);
        super.onTerminate();
    }

    /**
     * runningActivities holds only this package's activities, between resume and pause. The
     * lifecycle callbacks all run on the main thread.
     */
    private final class ActivityTracker
        implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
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
            // chargingShowing is true from the charging screen's start until its stop.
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
