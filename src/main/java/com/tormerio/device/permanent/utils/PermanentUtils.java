/*
 * Starts a given service on the application context only when PermanentController is both
 * initialised and enabled, and reports whether the start was requested.
 */
package com.tormerio.device.permanent.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.permanent.PermanentController;

/** Starts the app's permanent service once PermanentController is initialised and enabled. */
public final class PermanentUtils {
    private PermanentUtils() {
    }

    public static boolean startPermanentService(Class<? extends Service> serviceClass) {
        if (!PermanentController.initialized || !PermanentController.permanentEnabled) {
            return false;
        }
        Context context = HSApplication.getAppContext();
        try {
            context.startService(new Intent(context, serviceClass));
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
