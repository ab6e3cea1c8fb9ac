package com.tormerio.app.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.utils.HSLog;

/**
 * Beware: huge amount of test cases is needed!!
 */

public class HSVersionControlUtils {
    public static boolean isFirstSessionSinceInstallation() {
        // True only in session id 1 while it is still the first session of the current launch.
        return SessionManager.getSessionId() == 1 && SessionManager.isFirstSessionInCurrentLaunch();
    }

    public static boolean isFirstLaunchSinceInstallation() {
        return HSApplication.getCurrentLaunchInfo().launchId == 1;
    }

    public static boolean isFirstSessionSinceUpgrade() {
        return isFirstLaunchSinceUpgrade() && SessionManager.isFirstSessionInCurrentLaunch();
    }

    /**
     * Judge if it is the first launch since the version update.
     * This method does NOT return true when the version code is less than previous version code.
     *
     * @return true if it is the first launch since the version update, false otherwise
     */
    public static boolean isFirstLaunchSinceUpgrade() {
        // The first launch has no last launch, and is no upgrade.
        if (HSApplication.getLastLaunchInfo() == null) {
            return false;
        }
        long currentVersionCode = HSApplication.getCurrentLaunchInfo().appVersionCode;
        long lastVersionCode = HSApplication.getLastLaunchInfo().appVersionCode;

        //if a version code is unknown, compare the version names instead
        if(currentVersionCode == -1 || lastVersionCode == -1){
            try {
                currentVersionCode = valueOf(HSApplication.getCurrentLaunchInfo().appVersion);
                lastVersionCode = valueOf(HSApplication.getLastLaunchInfo().appVersion);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // Strictly greater, so equal versions also return false.
        return currentVersionCode > lastVersionCode;
    }

    public static int getAppVersionCode() {
        int result = -1;
        if (HSApplication.getContext() != null) {
            PackageManager pm = HSApplication.getContext().getPackageManager();
            try {
                PackageInfo pInfo = pm.getPackageInfo(HSApplication.getContext().getPackageName(), 0);
                result = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getAppVersionName() {
        String result = null;
        if (HSApplication.getContext() != null) {
            PackageManager pm = HSApplication.getContext().getPackageManager();
            try {
                PackageInfo pInfo = pm.getPackageInfo(HSApplication.getContext().getPackageName(), 0);
                result = pInfo.versionName;
                // An empty name is returned as null, the same as a failed lookup.
                if (result != null && result.length() > 0 ) return result;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public static String getOSVersionCode() {
        return Build.VERSION.RELEASE;
    }


	/**
	 * Usage: valueOf(1.3.22)=1003022000
	 * Each number of version must < 1000
	 * if length > 3, keep only its first 3 digits,
	 * such as 1999->199, 2000->200
	 * @param version version name such as 1.3.22
	 * @return the numeric value, 0 if the name is empty or has fewer than 3 parts
	 */
	public static long valueOf(String version) {
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		// split takes a regex, and "[.]" matches a literal dot.
		String[] array = version.split("[.]");
		if (array.length < 3) {
			return 0;
		}

		for (int k = 0; k < 3; k++) {
			if (array[k].length() > 3) {
				HSLog.e("Each number of version must < 1000 : current:" + version);
				array[k] = array[k].substring(0, 3);
			}
		}
		// A non-numeric part makes Integer.valueOf throw NumberFormatException.
		long result = 0;
		result += Integer.valueOf(array[0]) * 1000L * 1000 * 1000;
		result += Integer.valueOf(array[1]) * 1000 * 1000;
		// Example: 1.3.22 gives 1,000,000,000 + 3,000,000 + 22,000 = 1003022000. The last three
		// digits are always 000.
		result += Integer.valueOf(array[2]) * 1000;
		return result;
	}
}
