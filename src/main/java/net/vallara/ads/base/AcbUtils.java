package net.vallara.ads.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a vendor may request now: the network must be up.
 */
public final class AcbUtils {
    public static boolean hasPermissions(Context context, AcbPlacement.Vendor vendor) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
