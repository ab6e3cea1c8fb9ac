/*
 * Checks network availability through the context held by AdCaffeManager.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ad.adcaffe.network.AdCaffeManager;

public final class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            Context appContext = context.getApplicationContext();
            // getInstance creates the manager singleton on first use, so this check can initialize
            // the SDK as a side effect. Any exception, including a missing service, yields false.
            ConnectivityManager cm = (ConnectivityManager) AdCaffeManager.getInstance
                                           (appContext).getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null
            if (networkInfo != null) {
                isAvailable = true;
            }
        } catch (Exception ex) {
            isAvailable = false;
        }

        return isAvailable;
    }
}
