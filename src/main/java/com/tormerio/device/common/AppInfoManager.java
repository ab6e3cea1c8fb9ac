/*
 * Builds a table of the installed applications, keyed by package name, and serves lookups and
 * filtered queries over it. The private constructor runs on first access to the holder's instance
 * and fills the map under the write lock. getAppInfo and isAppMatching read the map under the read
 * lock, while queryAppInfos copies the values under that lock and filters the copy without it.
 * Each stored AppInfo is immutable and, on request, builds a new object of a caller-chosen
 * HSAppInfo subclass through reflection. In the shown code the map is written only in the
 * constructor, so it reflects the packages installed at that moment.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.common.utils.PackageUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Caches information about the installed applications.
 */
public final class AppInfoManager {
    /**
     * Keyed by package name, so a repeated package name keeps only the last entry put.
     */
    private final Map<String, AppInfo> appInfoMap = new HashMap<>();
    /**
     * Guards appInfoMap: the constructor holds the write lock, and readers share the read lock.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Lazy holder: the JVM creates the single AppInfoManager when this class is first initialised,
     * and class initialisation makes that creation thread-safe.
     */
    static final class AppInfoManagerHolder {
        static final AppInfoManager instance = new AppInfoManager();
    }

    private AppInfoManager() {
        lock.writeLock().lock();
        try {
            PackageManager pm = HSApplication.getAppContext().getPackageManager();

            // Whitelist packages are copied into a HashSet once, so each per-app membership test
            // below is a constant-time lookup.
            Set<String> systemAppsSet = new HashSet<>(PackageUtils.getWhitelistPackages());

            // GET_META_DATA asks the package manager to include each app's meta-data bundle in the
            // returned ApplicationInfo.
            for (ApplicationInfo applicationInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {

                if (applicationInfo == null || pm == null) {
                    continue;
                }

                // Skip entries without a package name.
                if (TextUtils.isEmpty(applicationInfo.packageName)) {
                    continue;
                }

                // The whitelist flag is computed here; the other flags are derived inside AppInfo
                // from the ApplicationInfo.
                AppInfo appInfo = new AppInfo(applicationInfo, pm, systemAppsSet.contains(applicationInfo.packageName));
                appInfoMap.put(applicationInfo.packageName, appInfo);
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AppInfoManager init finished");
            stringBuilder.append(", appInfoCacheList.size() = ").append(appInfoMap.size());
        } catch (Exception e) {
            // A failure partway through keeps the entries already put, and the finally block still
            // releases the write lock.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Copies the values under the read lock so callers can iterate without holding it.
     */
    private List<AppInfo> snapshotAppInfos() {
        lock.readLock().lock();
        try {
            return new ArrayList<>(appInfoMap.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    <T extends HSAppInfo> T getAppInfo(Class<T> classType, String packageName) {
        // Returns null for an empty or null name, for an unknown package, or when the requested
        // type cannot be built.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        T appInfo = null;
        lock.readLock().lock();
        try {
            AppInfo info = appInfoMap.get(packageName);
            if (info != null) {
                // The new object is built while the read lock is held, and each call returns a
                // separate instance.
                return info.createAppInfo(classType);
            } else {
                return null;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            lock.readLock().unlock();
        }
        return appInfo;
    }

    <T extends HSAppInfo> ArrayList<T> queryAppInfos(Class<T> classType, HSAppFilter filter) {
        // A null filter is replaced by a default-constructed HSAppFilter.
        if (filter == null) {
            filter = new HSAppFilter();
        }

        //use a snapshot list, to shorten time we lock the whole map.
        List<AppInfo> snapshotAppList = snapshotAppInfos();
        ArrayList<T> appInfoList = new ArrayList<>();

        // Result order follows HashMap iteration and is not sorted; entries whose createAppInfo
        // returns null are left out.
        for (AppInfo appInfoCache : snapshotAppList) {
            if (filter.matches(appInfoCache)) {
                T appInfo = appInfoCache.createAppInfo(classType);
                if (appInfo != null) {
                    appInfoList.add(appInfo);
                }
            }
        }

        return appInfoList;
    }

    boolean isAppMatching(String packageName, HSAppFilter filter) {
        if (filter == null) {
            filter = new HSAppFilter();
        }
        boolean isMatching = false;
        // An empty or null name, or a package not in the map, gives false without consulting the
        // filter.
        if (!TextUtils.isEmpty(packageName)) {
            lock.readLock().lock();
            try {
                AppInfo appInfo = appInfoMap.get(packageName);
                isMatching = appInfo != null && filter.matches(appInfo);
            } finally {
                lock.readLock().unlock();
            }
        }
        return isMatching;
    }

    /**
     * Immutable per-package record captured at load time; it exposes its flags to HSAppFilter and
     * copies them into HSAppInfo objects.
     */
    static final class AppInfo implements HSAppFilter.FilterableApp {

        private final int flags;
        private final boolean isSystemApp;
        private final boolean isSpecialApp;
        private final boolean isDefaultApp;
        private final boolean inWhitelist;
        private final boolean isClockApp;

        private final String sourceDir;
        private final int uid;
        private final String label;
        private final String packageName;

        private AppInfo(ApplicationInfo applicationInfo, PackageManager pm, boolean inWhitelist) {
            packageName = applicationInfo.packageName;
            CharSequence appNameText = pm.getApplicationLabel(applicationInfo);
            // A null label becomes the empty string; otherwise surrounding whitespace is trimmed.
            label = appNameText == null ? "" : appNameText.toString().trim();
            flags = applicationInfo.flags;
            sourceDir = applicationInfo.publicSourceDir;
            isSystemApp = PackageUtils.isSystemApp(applicationInfo.packageName);
            isSpecialApp = PackageUtils.isSpecialApp(applicationInfo);
            isDefaultApp = PackageUtils.isDefaultApp(applicationInfo.packageName);
            this.inWhitelist = inWhitelist;
            // Case-insensitive substring test on the package name: for example
            // com.example.AlarmPro lowercases to com.example.alarmpro, which contains alarm, so it
            // counts as a clock app.
            isClockApp = applicationInfo.packageName != null &&
                    (applicationInfo.packageName.toLowerCase().contains("clock") ||
                            applicationInfo.packageName.toLowerCase().contains("alarm"));
            uid = applicationInfo.uid;
        }

        <T extends HSAppInfo> T createAppInfo(Class<T> classType) {
            // classType needs a public constructor that takes one String, because getConstructor
            // finds only public ones; that constructor receives the package name, and the setters
            // copy the rest. Any Throwable from lookup, construction or a setter makes the result
            // null.
            T appInfo = null;
            try {
                Constructor<T> constructor = classType.getConstructor(String.class);
                appInfo = constructor.newInstance(packageName);
                appInfo.setLabel(label);
                appInfo.setFlags(flags);
                appInfo.setSourceDir(sourceDir);
                appInfo.setSystemApp(isSystemApp);
                appInfo.setSpecialApp(isSpecialApp);
                appInfo.setDefaultApp(isDefaultApp);
                appInfo.setInWhitelist(inWhitelist);
                appInfo.setClockApp(isClockApp);
                appInfo.setUid(uid);
            } catch (Throwable ignored) {
                appInfo = null;
            }
            return appInfo;
        }

        @Override
        public boolean isDisabled() {
            // Disabled state is not tracked, so every cached app reports enabled; isHidden
            // likewise always returns false.
            return false;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public boolean isSystemApp() {
            return isSystemApp;
        }

        @Override
        public boolean isSpecialApp() {
            return isSpecialApp;
        }

        @Override
        public boolean isDefaultApp() {
            return isDefaultApp;
        }

        @Override
        public boolean isInWhitelist() {
            return inWhitelist;
        }

        @Override
        public boolean isClockApp() {
            return isClockApp;
        }

        @Override
        public boolean isHidden() {
            return false;
        }

    }
}
