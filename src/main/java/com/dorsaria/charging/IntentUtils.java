package com.dorsaria.charging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tormerio.commons.utils.HSLog;

/** Starts activities safely: a context that is no Activity gets FLAG_ACTIVITY_NEW_TASK, and a missing target is logged, not thrown. */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            HSLog.e("IntentUtils", "cannot start " + intent + ": " + e);
            return false;
        }
    }

    public static boolean launchIntent(Context context, Intent intent) {
        return startActivity(context, intent);
    }
}
