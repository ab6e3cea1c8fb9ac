package net.vallara.autopilot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Debug and RTOT (remote test) switches: both follow the app's debuggable flag. */
public final class AutopilotChecks {
    private AutopilotChecks() {
    }

    public static boolean isDebugEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRtotEnabled(Context context) {
        return isDebugEnabled(context);
    }
}
