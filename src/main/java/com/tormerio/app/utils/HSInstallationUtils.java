/*
 * Answers questions about installed packages through the application context's PackageManager. It
 * reports whether this app sits on external storage, whether a named package is present, and
 * whether the Play Store package is present. Each method is static and reads system state on every
 * call, with nothing cached.
 */
package com.tormerio.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSLog;

import java.util.List;

public class HSInstallationUtils {

    /**
     * @return true if the application is installed on the SD card, false otherwise
     */
    public static boolean isInstalledOnSdCard() {
        Context app = HSApplication.getContext();
        boolean result = false;
        // On API levels above ECLAIR_MR1, the FLAG_EXTERNAL_STORAGE bit in the app's own
        // ApplicationInfo gives the answer directly. A NameNotFoundException leaves the answer to
        // the path check below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager pm = app.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
                ApplicationInfo ai = pi.applicationInfo;
                // bitwise check that installed on external storage
                if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
                        ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    return true;
                } else {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // fall through to old check
            }
        }

        
        // Falls back to where the files directory lives. A path starting with "/data/" means
        // internal storage, and a path containing "/mnt/" or the external storage root means
        // external storage. Any other path, or any Throwable, leaves false; for example
        // "/mnt/asec/app-1/files" returns true.
        try{
            String filesDir = app.getFilesDir().getAbsolutePath();
            if (filesDir.startsWith("/data/")) {
                result = false;
            } else if (filesDir.contains("/mnt/")) {
                result = true;
            }else if (filesDir.contains(Environment.getExternalStorageDirectory().getPath())) {
                result = true;
            } 
        }catch ( Throwable e){
            
        }

        return result;
    }

    public static boolean isAppInstalled(final String pkgname) {
        List<PackageInfo> packages = null;
        boolean result = false;
        // Matching ignores case. The flag also lists packages that were removed but kept their
        // data, so such a package still counts as installed.
        packages = HSApplication.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0, count = packages.size(); i < count; i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(pkgname)) {
                result = true;
                break;
            }
        }
        HSLog.d("isAppInstalled(" + pkgname + ") = " + result);
        return result;
    }

    public static boolean isGooglePlayInstalled() {
        PackageManager pm = HSApplication.getContext().getPackageManager();
        boolean app_installed;
        try {
            final String market = "com.android.vending";
            PackageInfo info = pm.getPackageInfo(market, PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            // A "com.android.vending" package whose label reads exactly "Market" is treated as not
            // installed, and so is one with a null label.
            app_installed = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
