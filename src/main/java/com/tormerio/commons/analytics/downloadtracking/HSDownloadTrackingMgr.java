package com.tormerio.commons.analytics.downloadtracking;

import android.content.Context;

import net.vallara.common.analytics.flyer.FlyerTracker;

/** Install (download) tracking: the once-per-install server report and attribution tracking. */
public class HSDownloadTrackingMgr {

    public static void report2Server() {
        ServerReporter.report();
    }

    /** The app has no Tapjoy; nothing is reported there. */
    public static void report2TapJoy(Context context) {
    }

    public static void report2Flyer(Context context) {
        FlyerTracker.start();
    }
}
