/*
 * Holds the settings for one charging report. Identity values are copied from a Builder; timing
 * thresholds and scene switches are read from ConfigManager under Application/ChargingReport.
 * Timing values are kept in seconds in config and turned into milliseconds by loadConfig, which
 * the constructor runs last. An optional StateChecker or ReportRule can override or gate the
 * config-based behaviour.
 */
package com.tormerio.chargingreport;

import com.tormerio.commons.config.ConfigManager;

/**
 * 充电报告的配置
 */

public final class ChargingReportConfig {
	final String name;

	long activateTimeMillis;

	public final int startPercent;

	public final String label;

	final StateChecker stateChecker;

	final boolean enabled;

	final String tag;

	final ReportRule rule;

	final Callback callback;

	/**
	 * These timing and scene fields are not final, so loadConfig can refresh them after
	 * construction.
	 */
	long timeThresholdMillis;

	long timeIntervalMillis;

	long plugUntilLastUnplugMillis;

	long plugUnlockTimeMillis;

	long unplugMinChargeMillis;

	long unplugUnlockTimeMillis;

	boolean plugUnlockedScene;

	boolean plugLockedScene;

	boolean chargingScene;

	boolean unplugUnlockedScene;

	private boolean unplugLockedScene;

	boolean barSwitch;

	boolean guideSwitch;

	boolean pushSwitch;

	public ChargingReportConfig(final Builder builder) {
		this.name = builder.name;
		// Activation is a configured number of hours after the builder's start time. The default 6
		// gives startTime + 21,600,000 ms.
		this.activateTimeMillis = builder.startTime + ConfigManager.getInt(6,
				new String[]{"Application", "ChargingReport", "ActivateChargingReportTime"}) * 3600000L;
		this.startPercent = builder.percent;
		this.label = builder.label;
		this.stateChecker = builder.stateChecker;
		this.enabled = builder.enabled;
		this.tag = builder.tag;
		this.rule = builder.rule;
		this.callback = builder.callback;
		loadConfig();
	}

    final boolean checkRule() {
		// Without a rule the result is false, so a report with no rule counts as not enabled.
		return rule != null ? rule.isEnabled() : false;
	}

	final boolean isLocked() {
		// A StateChecker decides when one is set; otherwise the Unplug_Locked config flag decides.
		return stateChecker != null ? stateChecker.showOnUnplugLocked() : unplugLockedScene;
	}

	/**
	 * Each getInt and getBoolean takes the default first and the key path second. Scene flags
	 * default to false and the three switches to true. Example: a missing TimeThresholdSecond
	 * yields 900 s, stored as 900,000 ms.
	 */
	final void loadConfig() {
		this.timeThresholdMillis = ConfigManager.getInt(900,
				new String[]{"Application", "ChargingReport", "TimeThresholdSecond"}) * 1000L;
		this.timeIntervalMillis = ConfigManager.getInt(600,
				new String[]{"Application", "ChargingReport", "TimeIntervalSecond"}) * 1000L;
		this.plugUntilLastUnplugMillis = ConfigManager.getInt(60,
				new String[]{"Application", "ChargingReport", "Plug_UntilLastUnplug"}) * 1000L;
		this.plugUnlockTimeMillis = ConfigManager.getInt(30,
				new String[]{"Application", "ChargingReport", "Plug_UnlockTime"}) * 1000L;
		this.unplugMinChargeMillis = ConfigManager.getInt(900,
				new String[]{"Application", "ChargingReport", "Unplug_MinChargeTime"}) * 1000L;
		this.unplugUnlockTimeMillis = ConfigManager.getInt(180,
				new String[]{"Application", "ChargingReport", "Unplug_UnlockTime"}) * 1000L;
		this.plugUnlockedScene = ConfigManager.getBoolean(false,
				new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Unlocked"});
		this.plugLockedScene = ConfigManager.getBoolean(false,
				new String[]{"Application", "ChargingReport", "ChargeReportScene", "Plug_Locked"});
		this.chargingScene = ConfigManager.getBoolean(false,
				new String[]{"Application", "ChargingReport", "ChargeReportScene", "Charging"});
		this.unplugUnlockedScene = ConfigManager.getBoolean(false,
				new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Unlocked"});
		this.unplugLockedScene = ConfigManager.getBoolean(false,
				new String[]{"Application", "ChargingReport", "ChargeReportScene", "Unplug_Locked"});
		this.barSwitch = ConfigManager.getBoolean(true,
				new String[]{"Application", "ChargingReport", "BarSwitch"});
		this.guideSwitch = ConfigManager.getBoolean(true,
				new String[]{"Application", "ChargingReport", "GuideSwitch"});
		this.pushSwitch = ConfigManager.getBoolean(true,
				new String[]{"Application", "ChargingReport", "PushSwitch"});
	}

	/**
	 * By default name, label and tag are empty, start time and percent are 0, enabled is true, and
	 * checker, rule and callback are null. enabled, tag and callback can be set only from within
	 * the package.
	 */
	public static final class Builder {
		public String name = "";

		public long startTime = 0;

		public int percent = 0;

		public String label = "";

		public StateChecker stateChecker = null;

		boolean enabled = true;

		String tag = "";

		public ReportRule rule = null;

		Callback callback;
	}

	public interface StateChecker {
		boolean showOnPlugUnlocked();

		boolean showOnPlugLocked();

		boolean showWhileCharging();

		boolean showOnUnplugUnlocked();

		boolean showOnUnplugLocked();
	}

	public static abstract class Callback {
	}

	public static abstract class ReportRule {
		public abstract long getIntervalMillis();

		public abstract boolean isEnabled();
	}
}
