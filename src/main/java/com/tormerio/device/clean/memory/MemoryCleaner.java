/*
 * Lists background apps and stops them. scanApps keeps only the installed apps that the filter
 * passes, that have a running process, and that are not this app; startClean kills the background
 * processes of each listed package and then hands the same list to the listener. The filter is
 * shared state on the singleton, so setAppFilter changes what every later scan returns.
 */
package com.tormerio.device.clean.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the apps running in the background and stops them through ActivityManager.
 */
public class MemoryCleaner {
    private static final MemoryCleaner instance = new MemoryCleaner();
    /**
     * Read at the start of each scanApps call, so a new filter applies only to scans that begin
     * after it is set.
     */
    private HSAppFilter appFilter = new HSAppFilter();

    public interface CleanListener {
        void onCleanFinished(List<HSAppMemory> cleaned);
    }

    public static MemoryCleaner getInstance() {
        return instance;
    }

    public final void setAppFilter(HSAppFilter filter) {
        appFilter = filter;
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) HSApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The installed apps the filter lets through that have a running process, this app left out. */
    public final List<HSAppMemory> scanApps() {
        String self = HSApplication.getAppContext().getPackageName();
        Set<String> candidates = new HashSet<>();
        for (HSAppInfo app : AppInfoProvider.queryAppInfos(HSAppInfo.class, appFilter)) candidates.add(app.getPackageName());
        // A package shared by several processes is added once, in the order its first process was
        // reported.
        Set<String> packages = new LinkedHashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        // When getRunningAppProcesses returns null, no package is collected and the result is an
        // empty list.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) continue;
                for (String pkg : process.pkgList) {
                    if (!pkg.equals(self) && candidates.contains(pkg)) packages.add(pkg);
                }
            }
        }
        List<HSAppMemory> apps = new ArrayList<>();
        for (String pkg : packages) apps.add(new HSAppMemory(pkg));
        return apps;
    }

    /** Stops the given apps, or every app scanApps finds when apps is null. */
    public final void startClean(List<HSAppMemory> apps, CleanListener listener) {
        // A null list causes a fresh scan. An empty list kills nothing, but the listener is still
        // told with that empty list.
        if (apps == null) apps = scanApps();
        ActivityManager manager = activityManager();
        for (HSAppMemory app : apps) manager.killBackgroundProcesses(app.getPackageName());
        if (listener != null) listener.onCleanFinished(apps);
    }
}
