/* Stand-in for the AppsFlyer attribution SDK (no attribution service here): tracking state goes to the log. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application) {
        Log.i("AppsFlyerLib", "startTracking " + application.getPackageName());
    }

    public void stopTracking(boolean isTrackingStopped, Context context) {
        Log.i("AppsFlyerLib", "stopTracking " + isTrackingStopped);
    }
}
