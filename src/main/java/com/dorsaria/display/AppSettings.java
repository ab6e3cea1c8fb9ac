/*
 * Holds process-wide state as public static fields that other classes read and write directly,
 * along with a few helpers. LedPanelSkin loaders write panelPadding, panelHeight and panelOffset
 * here, and pick one of two heights depending on whether maxLevel is 10. getBlinkInterval turns a
 * level into an interval. The pref helpers store one int per preferences file named after its key.
 * isDeviceSupported combines a BrightnessManager switch with a build-based exclusion list.
 */
package com.dorsaria.display;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;
import com.dorsaria.brightness.BrightnessManager;

public final class AppSettings {

	public static int strobeLevel = 0;
	public static int soundOn = 1;
	public static int lightState = -1;
	public static int ledOnAtStart = 1;
	public static int ledOffAtQuit = 1;
	/**
	 * isDefaultLayout in LedPanelSkin compares this against 10, so set it before loading a layout;
	 * any other value picks the shorter panelHeight in layouts 4 to 9.
	 */
	public static int maxLevel = 10;
	public static boolean featureEnabled = false;
	/**
	 * These three start at 0 and hold layout values only after a LedPanelSkin loader has run.
	 */
	public static int panelPadding;
	public static int panelHeight;
	public static int panelOffset;
	public static long lastRunTime = 0;
	public static long lastAlertTime = 0;
	public static boolean alertShown = false;
	public static boolean useTorch = false;
	public static boolean lightViaHandler = false;
	public static boolean ratingShown = false;
	public static int runCount = 0;
	public static String runTimesKey = "dorsaria_run_times";
	public static int alertLevel = 1;
	public static String runAlertStateKey = "dorsaria_run_alert_state";
	public static int lastAlertLevel = -1;
	public static String lcdTipsKey = "dorsaria_lcd_tips";
	public static boolean tipsDismissed = false;
	public static boolean soundEnabled = true;
	public static boolean vibrateEnabled = false;
	public static int brightnessLevel = 1;
	public static String lastLayoutName = null;
	public static String lastPanelName = null;
	public static String lastSkinName = null;
	public static int widgetRunCount = 0;
	public static String widgetRestartTimeKey = "widget_restart_time";

	public static float ratioStandard = 1.33f;
	public static float ratioWide = 1.67f;
	public static float ratioTall = 1.8f;
	public static float ratioSquare = 1.5f;
	public static float ratioPhone = 1.78f;
	public static float ratioTablet = 1.64f;

	public static boolean proUnlocked = false;
	public static boolean firstRun = false;
	public static boolean adsShown = false;
	public static boolean rated = false;

	/**
	 * Level 0 gives 0, and levels 1 to 8 give 1000 minus 100 per level. Any other level, including
	 * 9 or a negative, keeps the default 100. For example, level 3 gives 700.
	 */
	public static long getBlinkInterval(int level) {
		long interval = 100;
		switch (level) {
		default:
			break;
		case 0:
			interval = 0;
			break;
		case 1:
			interval = 900;
			break;
		case 2:
			interval = 800;
			break;
		case 3:
			interval = 700;
			break;
		case 4:
			interval = 600;
			break;
		case 5:
			interval = 500;
			break;
		case 6:
			interval = 400;
			break;
		case 7:
			interval = 300;
			break;
		case 8:
			interval = 200;
			break;
		}
		return interval;
	}

	/**
	 * Each key gets its own private preferences file of the same name, holding one int under that
	 * key. An absent value reads as -1, so a stored -1 cannot be told apart from a value never
	 * written.
	 */
	public static int readIntPref(String key) {
		SharedPreferences prefs = HSApplication.getAppContext()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		if (prefs != null)
			return prefs.getInt(key, -1);
		return -1;
	}

	public static void writeIntPref(String key, int value) {
		SharedPreferences prefs = HSApplication.getAppContext()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	// Returns false for the devices listed below.
	public static boolean isDeviceSupported() {
		// This switch overrides the model list: while it is set, every device reports unsupported.
		if (BrightnessManager.strategyEnabled) {
			return false;
		}

		// The manufacturer is compared ignoring case; the model must match exactly, including
		// case.
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)
				&& "SPH-M820-BST".equals(Build.MODEL)) {
			return false;
		}

		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)
				&& "SGH-T679".equals(Build.MODEL)) {
			return false;
		}
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)
				&& "SPH-D710".equals(Build.MODEL)) {
			return false;
		}
		if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)
				&& "N860".equals(Build.MODEL)) {
			return false;
		}
		if ("ZTE".equalsIgnoreCase(Build.MANUFACTURER)
				&& "ZTE-SKATE".equals(Build.MODEL)) {
			return false;
		}
		if ("LGE".equalsIgnoreCase(Build.MANUFACTURER)
				&& "LG-LS855".equals(Build.MODEL)) {
			return false;
		}
		if ("Motorola".equalsIgnoreCase(Build.MANUFACTURER)
				&& "A854".equals(Build.MODEL)) {
			return false;
		}
		return true;
	}

}
