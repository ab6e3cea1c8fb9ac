package com.tormerio.commons.analytics.downloadtracking;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/** Install (download) tracking: the once-per-install server report and attribution tracking. */
public class HSDownloadTrackingMgr {

    public static void report2Server() {
        ServerReporter.report();
    }

    /** The app has no Tapjoy; nothing is reported there. */
    public static void report2TapJoy(Context context) {
    }

    public static void report2Flyer(Context context) {
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
    }
}
