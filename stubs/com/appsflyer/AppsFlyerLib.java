/*
 * Stand-in for the AppsFlyer attribution SDK (no attribution service here): tracking state goes to
 * the log, and with no campaign to attribute, the install's conversion data is organic.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Collections;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void startTracking(Application application) {
        Log.i("AppsFlyerLib", "startTracking " + application.getPackageName());
        if (conversionListener != null) {
            conversionListener.onInstallConversionDataLoaded(Collections.singletonMap("af_status", "Organic"));
        }
    }

    public void stopTracking(boolean isTrackingStopped, Context context) {
        Log.i("AppsFlyerLib", "stopTracking " + isTrackingStopped);
    }
}
