// Stand-in for the StartApp SDK (not served): the members the app calls.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

public class StartAppSDK {
    static String appId;
    static boolean consent;

    public static void init(Activity activity, String id, boolean returnAds) {
        appId = id;
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {
        consent = enabled;
    }
}
