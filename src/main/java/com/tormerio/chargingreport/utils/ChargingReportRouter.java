package com.tormerio.chargingreport.utils;

import android.content.Context;
import android.content.Intent;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.chargingreport.ChargingReport;
import com.tormerio.chargingreport.ChargingReportActivity;
import com.tormerio.chargingreport.ChargingReportManager;
import com.tormerio.chargingreport.ChargingReportPlugActivity;
import com.tormerio.chargingreport.ChargingReportUnplugActivity;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.Preferences;

/**
 * Opens the report screens. Automatic shows ask the app's visibility checker first; every show
 * closes the report already open and stores the show time.
 */
public final class ChargingReportRouter {

    public static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Plug-in report with the time to full. */
    public static void showReport(String scene) {
        show(ChargingReportPlugActivity.class, null, scene, true);
    }

    /** Unplug summary of the finished session. */
    public static void showReport(ChargingReport report, String scene) {
        show(ChargingReportUnplugActivity.class, report, scene, true);
    }

    /** Full report shown while charging. */
    public static void showReport(ChargingReport report) {
        show(ChargingReportActivity.class, report, "Charging", true);
    }

    /** Full report opened by the user from the guide card. */
    public static void open(ChargingReport report) {
        show(ChargingReportActivity.class, report, "Guide", false);
    }

    private static void show(Class<?> screen, ChargingReport report, String scene, boolean automatic) {
        ChargingReportManager manager = ChargingReportManager.InstanceHolder.getInstance();
        if (automatic && !manager.visibilityChecker.shouldShow()) {
            return;
        }
        EventManager.post("EVENT_FINISH_EXISTING_CHARGING_REPORT");
        Intent intent = new Intent(HSApplication.getAppContext(), screen);
        intent.putExtra("EXTRA_KEY_CHARGING_REPORT", report);
        intent.putExtra("EXTRA_SCENE_NAME", scene);
        startActivity(HSApplication.getAppContext(), intent);
        Preferences.getDefault().putLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", System.currentTimeMillis());
        if (manager.eventLogger != null) {
            manager.eventLogger.flush();
        }
    }
}
