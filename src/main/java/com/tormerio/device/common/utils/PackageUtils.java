/*
 * Classifies installed packages by reading the application context's PackageManager and secure
 * settings. Every method is static and keeps no state, so each answer reflects the device at the
 * moment of the call.
 */
package com.tormerio.device.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;

import java.util.Collections;
import java.util.List;

/** Kinds of installed app: system, special (persistent), default (home, keyboard), whitelisted. */
public final class PackageUtils {

    /** Apps never to be cleaned: this app. */
    public static List<String> getWhitelistPackages() {
        // A one-element immutable list holding just this app's own package name.
        return Collections.singletonList(HSApplication.getContext().getPackageName());
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = HSApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            // Counts both preinstalled apps and system apps the user has updated. A package that
            // is not installed lands in the catch and counts as not a system app.
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSpecialApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
    }

    /** The default home screen or keyboard. */
    public static boolean isDefaultApp(String packageName) {
        Context context = HSApplication.getContext();
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null && home.activityInfo != null && packageName.equals(home.activityInfo.packageName)) {
            return true;
        }
        String inputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The default input method id has the form package/service, so matching on the name plus a
        // slash avoids a false hit on a longer name, e.g. com.a against com.ab/.Ime.
        return !TextUtils.isEmpty(inputMethod) && inputMethod.startsWith(packageName + "/");
    }
}
