/*
 * Starts AppsFlyer tracking at most once per process and keeps the latest install conversion data
 * in a volatile field, which getConversionData reads from any thread. Until data arrives, or after
 * a failure, readers get an empty map.
 */
package net.vallara.common.analytics.flyer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.HSApplication;

import java.util.Collections;
import java.util.Map;

/**
 * Install attribution (AppsFlyer). Once the install's conversion data is in, the app hears the
 * broadcast hs.app.appsflyer.result and reads the data here.
 */
public final class FlyerTracker {
    /**
     * Guarded by the class lock in start, so concurrent callers register only one listener.
     */
    private static boolean started;
    private static volatile Map<String, String> conversionData = Collections.emptyMap();

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        final Context context = HSApplication.getContext();
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                // The map is stored before the broadcast is sent, so a receiver that calls
                // getConversionData already sees it.
                conversionData = data;
                context.sendBroadcast(new Intent("hs.app.appsflyer.result").setPackage(context.getPackageName()));
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }
        });
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
    }

    public static Map<String, String> getConversionData() {
        return conversionData;
    }
}
