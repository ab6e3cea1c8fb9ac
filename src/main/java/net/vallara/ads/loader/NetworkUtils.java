/*
 * Static helpers used by the loader package: a linear membership test over a list of ads, a read
 * of the active network from the system ConnectivityManager through the shared context, and a
 * connectivity check on the returned info. BaseAdManager.fetchAds uses containsAd to spot fallback
 * ads that duplicate ones already fetched.
 */
package net.vallara.ads.loader;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AcbContextHolder;

public final class NetworkUtils {
    /**
     * A null list or null item gives false; otherwise each element is compared with
     * item.equals(adItem), stopping at the first match.
     */
    public static boolean containsAd(List<AdItem> list, AdItem adItem) {
        if (list == null || adItem == null) {
            return false;
        }
        for (AdItem item : list) {
            if (item.equals(adItem)) {
                return true;
            }
        }
        return false;
    }

    public static NetworkInfo getActiveNetwork() {
        NetworkInfo networkInfo = null;
        // Any Throwable while reading the network is reported to Crashlytics and null is returned,
        // and a failure inside the report itself is swallowed.
        try {
            return ((ConnectivityManager) AcbContextHolder.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (Throwable th) {
            try {
                Crashlytics.logException(th);
            } catch (Throwable ignored) {
            }
            return networkInfo;
        }
    }

    /**
     * Null info counts as disconnected, and a network that is still connecting counts as
     * connected.
     */
    public static boolean isNetworkConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
