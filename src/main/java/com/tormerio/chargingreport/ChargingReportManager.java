/*
 * Drives charging-report popups and notifications from power, screen and battery events.
 * initialize stores the config once and subscribes to config and switch events, then
 * updateRegistration attaches the battery listener and the screen and power receivers only while
 * the feature is enabled, and detaches them when it is turned off. Plug events and charging states
 * start a ChargingSession through markChargeStarted. Unplug, screen-on and unlock events build a
 * ChargingReport from that session and either show it at once, defer it through UserPresentRunner
 * until unlock, or post it as a notification. chargeState and fullChargeState are shared by every
 * handler, and the unplug paths set both back to 0 when they end a session.
 */
package com.tormerio.chargingreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.charging.ChargingSettings;
import com.tormerio.chargingreport.notification.ChargingNotificationManager;
import com.tormerio.chargingreport.utils.ChargingReportRouter;
import com.tormerio.chargingreport.utils.KeyguardUtils;
import com.tormerio.chargingreport.views.ReportVisibilityChecker;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.Preferences;

/**
 * Single process-wide instance reached through InstanceHolder; only initialize is synchronized,
 * and the receivers and listeners read and write the fields below directly.
 */
public final class ChargingReportManager {

    /**
     * Holds the start time, start level and first-full time of the charge in progress; the unplug
     * paths reset it after building their report.
     */
    final ChargingSession session = new ChargingSession();
    /**
     * Set by the first initialize call. updateRegistration throws IllegalStateException if the
     * feature is enabled while this is null, and the receivers dereference it without a null
     * check.
     */
    public ChargingReportConfig config;

    /**
     * Optional sink; logEvent drops every event while this is null.
     */
    public EventTracker eventLogger;
    /**
     * Public and replaceable; the default instance answers true to every shouldShow call.
     */
    public ReportVisibilityChecker visibilityChecker = new ReportVisibilityChecker() {
        @Override
        public boolean shouldShow() {
            return true;
        }
    };

    // 0 -> unplug, 1 -> plug
    int chargeState = -1;
    // 0 -> not full, 1 -> full
    int fullChargeState = -1;

    /**
     * True while the listeners and receivers are attached, so updateRegistration adds or removes
     * them once per enable or disable transition rather than on every call.
     */
    boolean registered;

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static final class InstanceHolder {
        private static final ChargingReportManager instance = new ChargingReportManager();

        public static ChargingReportManager getInstance() {
            return instance;
        }
    }

    /**
     * Only the first call stores a config and adds the observers; later calls keep that first
     * config but still rerun updateRegistration, which brings registration in line with the
     * current switches.
     */
    public synchronized void initialize(ChargingReportConfig config) {
        if (this.config == null) {
            this.config = config;
            // Both events stay subscribed for the life of the process, even while the feature is
            // disabled, so turning the feature back on can re-register everything.
            EventManager.addObserver("event_charging_report_enable_changed", configChangeListener);
            EventManager.addObserver("hs.commons.config.CONFIG_CHANGED", configChangeListener);
        }

        updateRegistration();
    }

    /**
     * Attached only while registered. Level changes refresh the ongoing charging notification, and
     * state changes feed the new state to onChargingStateChanged.
     */
    private ChargingManager.ChargingListener batteryListener = new ChargingManager.ChargingListener() {
        @Override
        public void onBatteryLevelChanged(int level, int scale) {
            ChargingReportManager.this.updateNotification();
        }

        @Override
        public void onChargingStateChanged(ChargingManager.ChargingState oldState, ChargingManager.ChargingState newState) {
            ChargingReportManager.this.onChargingStateChanged(newState);
        }

        @Override
        public void onVoltageChanged(int voltage) {

        }
    };

    /**
     * Handles plug and unplug. unplugTime belongs to this receiver instance and is 0 until the
     * first unplug is seen, so the first plug measures from the epoch and falls into the ">20min"
     * bucket.
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        private long unplugTime = 0L;

        // Created lazily on the first locked unplug that posts a notification. Handler() binds to
        // the looper of the thread running onReceive, and is used only to auto-cancel the report
        // notification.
        private Handler reportCancelHandler;
        private final Runnable reportCancelRunnable = () -> ChargingNotificationManager.getInstance().cancelReportNotification();

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    // Starts a session only when chargeState is -1 or 0, so a repeated plug
                    // broadcast keeps the original start time and level.
                    markChargeStarted();

                    // Removes any report notification left from the last unplug before the
                    // charging notification is refreshed.
                    ChargingNotificationManager.getInstance().cancelReportNotification();
                    updateNotification();

                    // Example: unplugged at time t and plugged again at t + 150000 ms gives
                    // 150000, which fails the first two checks and passes the third, so the logged
                    // bucket is "2~3min".
                    long interval = System.currentTimeMillis() - unplugTime;
                    if (interval < 60000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "<1min");
                    } else if (interval < 120000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "1~2min");
                    } else if (interval < 180000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "2~3min");
                    } else if (interval < 240000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "3~4min");
                    } else if (interval < 300000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "4~5min");
                    } else if (interval < 600000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "5~10min");
                    } else if (interval < 900000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "10~15min");
                    } else if (interval < 1200000L) {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", "15~20min");
                    } else {
                        logEvent("PlugPower_UntilLastUnplug_Interval", false, "Interval", ">20min");
                    }

                    // A quick replug suppresses the plug report. For example, with a threshold of
                    // 300000 and an interval of 150000, the guide may open, and the return skips
                    // the report checks entirely.
                    long threshold = config.plugUntilLastUnplugMillis;
                    if (interval < threshold) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("won't show, too frequent unplug: need ");
                        sb.append(threshold)
                          .append(" current is ")
                          .append(System.currentTimeMillis() - unplugTime);

                        // The guide opens only when the keyguard is not locked and
                        // config.guideSwitch is on; otherwise the quick replug just ends the
                        // handler.
                        if (!KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false)
                                && config.guideSwitch) {
                            logEvent("ChargeReport_Guide_Shown", true);
                            Intent goTo = new Intent(HSApplication.getAppContext(), ChargingReportGuideActivity.class);

                            ChargingReportRouter.startActivity(HSApplication.getAppContext(), goTo);
                        }
                        return;
                    }

                    // The plug report needs the current time to be past activateTimeMillis, both
                    // enable switches to be on, and checkRule() to be false.
                    if (System.currentTimeMillis() > config.activateTimeMillis
                            && isChargingReportEnabled()
                            && !config.checkRule()
                            ) {
                        // While locked, the report is deferred until the next unlock. If
                        // plugUnlockTimeMillis passes first, UserPresentRunner drops the action
                        // and nothing is shown.
                        if (KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false)) {
                            // A configured stateChecker overrides the static scene flag for this
                            // case.
                            boolean show = config.stateChecker != null ?
                                    config.stateChecker.showOnPlugLocked() : config.plugLockedScene;
                            if (show) {
                                UserPresentRunner.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChargingReportRouter.showReport("Plug_Locked");
                                        logEvent("ChargeReport_Shown",
                                                true, "Type", "Plug_Locked");
                                        logEvent("ChargeReport_Plug_Locked_Shown", true);
                                    }
                                }, config.plugUnlockTimeMillis);
                            }
                        } else {
                            // When unlocked, the report shows immediately if the checker or
                            // plugUnlockedScene allows it.
                            boolean show = config.stateChecker != null ?
                                    config.stateChecker.showOnPlugUnlocked() : config.plugUnlockedScene;
                            if (show) {
                                ChargingReportRouter.showReport("Plug_Unlocked");
                                logEvent("ChargeReport_Shown",
                                        true, "Type", "Plug_Unlocked");
                                logEvent("ChargeReport_Plug_Unlocked_Shown", true);
                            }
                        }
                    }
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    // Recorded before any early return, so the next plug always measures from this
                    // unplug.
                    unplugTime = System.currentTimeMillis();

                    ChargingNotificationManager.getInstance().cancelChargingNotification();

                    // Snapshots the session up to now with the current level; the too-short check
                    // below compares its duration against unplugMinChargeMillis.
                    ChargingReport report = session.createReport(System.currentTimeMillis(), ChargingManager.getInstance().batteryLevel);
                    // A charge shorter than the minimum produces no notification or popup, and the
                    // session and both states are cleared here.
                    if (report.getChargingDuration() < config.unplugMinChargeMillis) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("charging duration too short, no need to show: need ");
                        sb.append(config.unplugMinChargeMillis)
                          .append(" current is ")
                          .append(report.getChargingDuration());

                        session.reset();
                        chargeState = 0;
                        fullChargeState = 0;
                        return;
                    }

                    // The report notification is considered only when the device is locked and
                    // config.isLocked() holds. pushSwitch then chooses between posting it and
                    // clearing any old one.
                    if (KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false) && config.isLocked()) {
                        if (config.pushSwitch) {
                            logEvent("ChargeReport_Report_Shown", true);

                            ChargingNotificationManager notificationManager = ChargingNotificationManager.getInstance();
                            notificationManager.chargingReport = report;
                            ChargingNotificationManager.showNotification(2031, notificationManager.buildReportNotification());
                            if (reportCancelHandler == null) {
                                reportCancelHandler = new Handler();
                            }
                            // Removing the pending cancel first means a second unplug restarts the
                            // 180000 ms (3 minute) timer instead of stacking a second cancel.
                            reportCancelHandler.removeCallbacks(reportCancelRunnable);
                            reportCancelHandler.postDelayed(reportCancelRunnable, 180000L);
                        } else {
                            ChargingNotificationManager.getInstance().cancelReportNotification();
                        }
                    }

                    // Before the activation time, only the notification path above can run; the
                    // session still ends here without a popup.
                    if (System.currentTimeMillis() <= config.activateTimeMillis) {
                        session.reset();
                        chargeState = 0;
                        fullChargeState = 0;
                        return;
                    }

                    if (isChargingReportEnabled()) {
                        if (KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false)) {
                            if (config.isLocked()) {
                                // The deferred runnable closes the report notification so the
                                // popup replaces it. It captures report now, so the session reset
                                // below does not change what it shows.
                                UserPresentRunner.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChargingNotificationManager.getInstance().cancelReportNotification();
                                        ChargingReportRouter.showReport(report, "Unplug_Locked");
                                        logEvent("ChargeReport_Shown",
                                                true, "Type", "Unplug_Locked");
                                        logEvent("ChargeReport_Unplug_Locked_Shown", true);
                                    }
                                }, config.unplugUnlockTimeMillis);
                            }
                        } else {
                            // The unlocked unplug popup is gated by stateChecker or
                            // unplugUnlockedScene; the locked branch above checks
                            // config.isLocked() instead.
                            boolean show = config.stateChecker != null ?
                                    config.stateChecker.showOnUnplugUnlocked() : config.unplugUnlockedScene;
                            if (show) {
                                ChargingReportRouter.showReport(report, "Unplug_Unlocked");
                                logEvent("ChargeReport_Shown",
                                        true, "Type", "Unplug_Unlocked");
                                logEvent("ChargeReport_Unplug_Unlocked_Shown", true);
                            }
                        }

                        // This reset runs only when the feature is enabled; it clears the session
                        // and both states after any popup has been shown or scheduled.
                        session.reset();
                        chargeState = 0;
                        fullChargeState = 0;
                    }
                    break;
                default: break;
            }
        }
    };

    /**
     * Reacts to screen-on, user-present and the custom destroy action. It builds a report of the
     * ongoing charge and decides whether, and on which action, to show it.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder sb = new StringBuilder();
            sb.append("receive screen broadcast : ").append(intent.getAction());

            // Read once, so every branch below sees the same rule result for this broadcast.
            final boolean checkRule = config.checkRule();

            final ChargingReport report;
            // A report exists only while a session is active (chargeState 1). With null,
            // needToShowChargingReport returns false and nothing is shown.
            if (chargeState == 1) {
                report = session.createReport(System.currentTimeMillis(), ChargingManager.getInstance().batteryLevel);
            } else {
                report = null;
            }

            // Only screen-on refreshes the charging notification; the other actions skip it.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                updateNotification();
            }

            // Charging popups need this scene flag, or stateChecker.showWhileCharging, plus both
            // enable switches.
            boolean open = config.stateChecker != null
                    ? config.stateChecker.showWhileCharging() : config.chargingScene;

            if (open && isChargingReportEnabled()) {
                boolean needToShowChargingReport = needToShowChargingReport(report);

                if (needToShowChargingReport) {
                    // With checkRule false, only screen-on can trigger a popup. When locked, it
                    // waits with an Integer.MAX_VALUE timeout, so it runs on the next unlock
                    // unless a later schedule call replaces it.
                    if (!checkRule) {
                        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                            if (KeyguardUtils.isKeyguardLocked(HSApplication.getAppContext(), false)) {
                                UserPresentRunner.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        logEvent("ChargeReport_Shown",
                                                true, "Type", "Charging");
                                        logEvent("ChargeReport_Charging_Shown", true, "From", "AutoShown");
                                        ChargingReportRouter.showReport(report);
                                    }
                                }, Integer.MAX_VALUE);
                            } else {
                                logEvent("ChargeReport_Shown",
                                        true, "Type", "Charging");
                                logEvent("ChargeReport_Charging_Shown", true, "From", "AutoShown");
                                ChargingReportRouter.showReport(report);
                            }
                        }
                    } else {
                        // With checkRule true, only the custom destroy action can show the report,
                        // either now or, if locked or the screen is off, after the next unlock.
                        if ("ACTION_CHARGING_SCREEN_ON_DESTROY".equals(intent.getAction())) {
                            if (KeyguardUtils.isLocked() || !KeyguardUtils.isScreenOn()) {
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_USER_PRESENT);
                                filter.addAction("ACTION_CHARGING_SCREEN_ON_CREATE");

                                final ChargingReport finalReport = report;
                                // One-shot receiver. It shows the captured report on user-present
                                // while the screen is on, or gives up on the custom create action;
                                // both paths unregister it.
                                HSApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                                            // If the screen is off at user-present, the receiver
                                            // stays registered and waits for the next matching
                                            // broadcast.
                                            if (KeyguardUtils.isScreenOn()) {
                                                ChargingReportRouter.showReport(finalReport);
                                                try {
                                                    HSApplication.getAppContext().unregisterReceiver(this);
                                                } catch (Exception e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                            }
                                        } else if ("ACTION_CHARGING_SCREEN_ON_CREATE".equals(intent.getAction())) {
                                            try {
                                                HSApplication.getAppContext().unregisterReceiver(this);
                                            } catch (Exception e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                    }
                                }, filter);

                            } else {
                                ChargingReportRouter.showReport(report);
                            }
                        }
                    }
                }
            }
        }

        // Needs four conditions: a report, the activation time passed, enough time since the last
        // saved show, and a long enough charge.
        private boolean needToShowChargingReport(final ChargingReport report) {
            boolean hasReport = report != null;
            boolean install    = System.currentTimeMillis() > config.activateTimeMillis;
            // Elapsed milliseconds since the last saved show time; if none is stored, the default
            // 0 makes this the current epoch time, which exceeds any realistic interval.
            long lastShowTime = System.currentTimeMillis() - Preferences.getDefault().getLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", 0L);

            long interval;
            ChargingReportConfig.ReportRule rule = config.rule;
            long timeIntervalByRule = rule == null ? -1L : rule.getIntervalMillis();
            // A rule interval is used only when a rule exists and its value is non-negative;
            // otherwise the global timeIntervalMillis applies.
            if (rule == null || timeIntervalByRule < 0L) {
                interval = config.timeIntervalMillis;
            } else {
                interval = timeIntervalByRule;
            }

            // Example: last shown 600000 ms ago with an interval of 900000 gives false, so no
            // popup.
            boolean intervalReached = lastShowTime >= interval;
            // Example: a charge of 120000 ms against a timeThresholdMillis of 300000 fails this
            // check.
            boolean isChargeDurationOK = hasReport
                    && report.getChargingDuration() >= config.timeThresholdMillis;

            StringBuilder sb = new StringBuilder();
            sb.append("needToShowChargingReport ").append(report);
            sb.append("\ninstall == ").append(install);
            sb.append("  interval == ").append(intervalReached);
            sb.append("  durtion == ").append(isChargeDurationOK);
            sb.append("  delay == ").append(config.timeThresholdMillis);

            return hasReport
                    && install
                    && intervalReached
                    && isChargeDurationOK;
        }

    };

    /**
     * Observed only while registered; it reloads the config values once the remote config finishes
     * loading.
     */
    private EventListener configLoadListener = new EventListener() {
        @Override
        public void onReceive(String eventId, HSBundle argsMap) {
            switch (eventId) {
                case "hs.commons.config.CONFIG_LOAD_FINISHED":
                    if (config != null) {
                        config.loadConfig();
                    }
                    break;
                default: break;
            }
        }
    };

    /**
     * Registered by initialize. A config change reloads the values first, then both events
     * re-evaluate registration and notifications.
     */
    private EventListener configChangeListener = new EventListener() {
        @Override
        public void onReceive(String eventId, HSBundle argsMap) {
            switch (eventId) {
                case "hs.commons.config.CONFIG_CHANGED":
                    if (config != null) {
                        config.loadConfig();
                    }
                    onSettingSwitchChanged();
                    break;
                case "event_charging_report_enable_changed":
                    onSettingSwitchChanged();
                    break;
                default: break;
            }
        }
    };

    /**
     * Both the user setting and the remote master switch must be true; the master switch reads
     * false when it is absent.
     */
    static boolean isChargingReportEnabled() {
        return ChargingSettings.isChargingReportEnabled()
                && ConfigManager.getBoolean(false, "Application", "ChargingReport", "MasterSwitch");
    }

    /**
     * Enabling requires a config and attaches everything once. Disabling detaches only the
     * listener and receivers added here.
     */
    private void updateRegistration() {
        if (isChargingReportEnabled()) {
            if (config == null) {
                throw new IllegalStateException("must be init with configuration before using");
            }

            if (!registered) {
                EventManager.addObserver("hs.commons.config.CONFIG_LOAD_FINISHED", configLoadListener);

                // Monitoring must start before the listener and the state query below can report a
                // current state.
                ChargingManager.getInstance().startMonitoring();
                ChargingManager.getInstance().addListener(batteryListener);

                // Seeds chargeState from the current state, so a device that is already charging
                // at registration starts a session without waiting for a plug broadcast.
                onChargingStateChanged(ChargingManager.getInstance().getChargingState());

                UserPresentRunner.registerUserPresent();
                IntentFilter screenFilter = new IntentFilter();
                screenFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenFilter.addAction(Intent.ACTION_USER_PRESENT);
                screenFilter.addAction("ACTION_CHARGING_SCREEN_ON_DESTROY");
                IntentFilter powerFilter = new IntentFilter();
                powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

                // A failure in either registerReceiver call is swallowed, and registered is still
                // set to true.
                try {
                    HSApplication.getAppContext().registerReceiver(screenReceiver, screenFilter);
                    HSApplication.getAppContext().registerReceiver(powerReceiver, powerFilter);
                } catch (Exception ignored) {
                }
                registered = true;
            }
        } else {
            // ChargingManager monitoring and the UserPresentRunner receiver stay active after this
            // block.
            if (registered) {
                EventManager.removeObserver(configLoadListener);
                ChargingManager.getInstance().removeListener(batteryListener);
                try {
                    HSApplication.getAppContext().unregisterReceiver(screenReceiver);
                    HSApplication.getAppContext().unregisterReceiver(powerReceiver);
                } catch (Exception ignored) {

                }

                registered = false;
            }
        }
    }

    /**
     * Snapshot of the session as it stands. When no charge is in progress, the start fields hold
     * zeros after a reset, or whatever the last session left.
     */
    public ChargingReport getCurrentReport() {
        return session.createReport(System.currentTimeMillis(), ChargingManager.getInstance().batteryLevel);
    }

    /**
     * Charging states start a session if none is active. Discharging only moves -1 to 0, so an
     * active session ends only through the unplug handler.
     */
    final void onChargingStateChanged(ChargingManager.ChargingState chargingState) {
        new StringBuilder().append("on charging state changed : ").append(chargingState);
        switch (chargingState) {
            case STATE_CHARGING_SPEED:
            case STATE_CHARGING_TRICKLE:
            case STATE_CHARGING_CONTINUOUS:
                markChargeStarted();
                break;
            case STATE_DISCHARGING:
                switch (chargeState) {
                    case 1:
                        break;
                    default:
                        chargeState = 0;
                        break;
                }
                break;
            case STATE_CHARGING_FULL:
                // markChargeStarted leaves chargeState at 1, so the check below always passes
                // here; fullChargeTime is recorded only the first time the session reaches full.
                markChargeStarted();
                if (chargeState == 1) {
                    if (fullChargeState != 1) {
                        fullChargeState = 1;

                        session.fullChargeTime = System.currentTimeMillis();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards alternating key and value strings unchanged to eventLogger.
     */
    public void logEvent(String event, boolean timed, String... keyValuePairs) {
        if (eventLogger != null) {
            eventLogger.logEvent(event, timed, keyValuePairs);
        }
    }

    /**
     * Re-syncs registration first. Disabled clears both notifications, and enabled refreshes the
     * charging notification.
     */
    public void onSettingSwitchChanged() {
        new StringBuilder().append("on setting switch changed ").append(ChargingSettings.isChargingReportEnabled());
        updateRegistration();

        if (!isChargingReportEnabled()) {
            ChargingNotificationManager.getInstance().cancelChargingNotification();
            ChargingNotificationManager.getInstance().cancelReportNotification();
        } else {
            updateNotification();
        }
    }

    /**
     * Only -1 or 0 starts a new session, recording the current time and
     * ChargingManager.batteryLevel as the start.
     */
    final void markChargeStarted() {
        switch (chargeState) {
            case -1:
            case 0:
                session.startTime = System.currentTimeMillis();
                session.startLevel = ChargingManager.getInstance().batteryLevel;
                chargeState = 1;
                break;
        }
    }

    /**
     * A non-empty config.tag replaces the default alert string resource.
     */
    final String getTurnOffAlertText() {
        return TextUtils.isEmpty(config.tag) ?
                HSApplication.getAppContext().getResources().getString(R.string.acb_charging_report_turn_off_alert) : config.tag;
    }

    /**
     * The charging notification is shown only when barSwitch is on and a session is active
     * (chargeState 1); in every other case it is cancelled.
     */
    final void updateNotification() {
        if (!config.barSwitch || chargeState != 1) {
            ChargingNotificationManager.getInstance().cancelChargingNotification();
        } else {
            ChargingNotificationManager.showNotification(2030, ChargingNotificationManager.getInstance().buildChargingNotification());
        }
    }

}
