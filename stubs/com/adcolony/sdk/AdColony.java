// Stand-in for the AdColony SDK (not served): every request fills at once with a plain
// placeholder ad.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static Context context;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        context = activity.getApplicationContext();
        return true;
    }

    /**
     * This stub fills every request on the main looper with a placeholder and never calls
     * onRequestNotFilled; the real SDK can report no fill.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (context == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyInterstitial(context, listener));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size) {
        if (context == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyAdView(context));
            }
        });
        return true;
    }
}
