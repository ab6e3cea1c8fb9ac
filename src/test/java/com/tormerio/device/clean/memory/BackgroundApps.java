/*
 * Fakes background apps for memory-cleaner tests: each name becomes both an installed package on
 * the shadow package manager and a running process, and the processes are set on the shadow
 * activity manager, which is returned for further setup.
 */
package com.tormerio.device.clean.memory;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/** Test helper: installed apps with a running process each, for the memory cleaner to find. */
public final class BackgroundApps {
    public static ShadowActivityManager run(Context context, String... packageNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String packageName : packageNames) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = packageName;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = packageName;
            shadowOf(context.getPackageManager()).installPackage(installed);
            // Every process gets pid 12; the package list is set afterwards because the
            // constructor is given null.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 12, null);
            process.pkgList = new String[] {packageName};
            processes.add(process);
        }
        ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // This replaces the whole process list, so a later call drops the processes from earlier
        // calls.
        am.setProcesses(processes);
        return am;
    }
}
