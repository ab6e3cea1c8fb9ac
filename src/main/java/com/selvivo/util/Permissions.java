/*
 * Thin wrappers over the support library's permission check and request. There is also a result
 * handler that logs each permission that was denied while no rationale may be shown any more.
 */
package com.selvivo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tormerio.commons.utils.HSLog;

/** Runtime permissions: check, request, and the request's result. */
public final class Permissions {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Logs each permission the user refused for good (no rationale is shown any more). */
    public static void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // Both lengths bound the loop, so empty result arrays, as from a cancelled request, log
        // nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                HSLog.i("Permissions", permissions[i] + " denied for good");
            }
        }
    }
}
