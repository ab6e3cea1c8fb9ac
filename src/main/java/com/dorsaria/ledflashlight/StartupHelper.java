/*
 * Starts a long-running permanent service after a one-second delay and decides whether the app's
 * startup features are on. scheduleStartup posts a task that checks isEnabled or a KAEnable config
 * flag. When either holds, it calls startPermanentService, which enables the static receiver
 * component and fills PermanentController's static settings from a builder config. It then
 * initialises the controller and starts the service. On Lollipop and later the task also schedules
 * the LockJobService keep-alive job. isEnabled is also read by PermissionTrigger.
 */
package com.dorsaria.ledflashlight;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.device.permanent.PermanentController;
import com.tormerio.device.permanent.PermanentOptions;
import com.tormerio.device.permanent.utils.PermanentUtils;
import com.selvivo.util.Threads;
import com.tormerio.commons.utils.HSLog;
import com.dorsaria.LockJobService;
import com.dorsaria.charging.ChargingHelper;

public final class StartupHelper {
    public static void startPermanentService() {
        ComponentName componentName = new ComponentName(HSApplication.getAppContext(), PermanentReceiver.class);
        new StringBuilder("enable static receiver : ").append(componentName.flattenToShortString());
        HSApplication.getAppContext().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        PermanentOptions.PermanentConfig.Builder builder = new PermanentOptions.PermanentConfig.Builder();
        builder.config.permanentEnabled = true;
        builder.config.importantNotificationEnable = true;
        // The alive check runs once an hour: 1000 × 60 × 60 = 3,600,000 ms.
        builder.config.permanentAliveCheckIntervalMs = 1000L * 60 * 60;
        // Static screen on/off registration is turned on only above API 27, that is Android 9 and
        // later; older versions keep the builder's default.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1) {
            builder.config.screenOnOffStaticRegister = true;
        }
        // Copy the built configuration into the permanent service's static settings
        PermanentOptions.PermanentConfig config = builder.config;
        if (config != null) {
            PermanentController.permanentEnabled = config.permanentEnabled;
            PermanentController.screenOnOffStaticRegister = config.screenOnOffStaticRegister;
            PermanentController.jobSchedulerEnabled = config.jobSchedulerEnabled;
            PermanentController.importantNotificationEnable = config.importantNotificationEnable;
            PermanentController.permanentAliveCheckIntervalMs = config.permanentAliveCheckIntervalMs;
            PermanentController.extraSettings = config.extraSettings;
        }
        PermanentController.callback = null;

        // In debug mode, make sure the launcher icon the service needs is present
        if (HSLog.isDebugging()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the image bounds are decoded, so the size check
            // does not allocate the bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(HSApplication.getAppContext().getResources(), com.tormerio.device.permanent.R.mipmap.ic_launcher, options);

            new StringBuilder("options.outHeight:").append(options.outHeight).append(" options.outWidth :").append(options.outWidth);
            // A dimension of -1 is taken to mean the icon is absent. This check only runs in debug
            // builds.
            if (options.outHeight == -1 || options.outWidth == -1) {
                throw new AssertionError("PermanentService need ic_launcher.png in mipmap");
            }
        }

        // Every static setting is assigned before init runs, and the service is started only after
        // init.
        PermanentController.init();
        PermanentUtils.startPermanentService(PermanentService.class);
    }

    public static void scheduleStartup() {
        // The work runs one second later through the Threads helper, not on the caller's stack.
        Threads.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Starts when any startup feature is on, or when the KAEnable config flag is true.
                // That flag defaults to false.
                if (StartupHelper.isEnabled() || ConfigManager.getBoolean(false, new String[]{"Application", "KAEnable"})) {
                    startPermanentService();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Any exception from scheduling the job is caught and dropped. The service
                        // start above is not undone.
                        try {
                            LockJobService.scheduleKeepAlive(HSApplication.getAppContext());
                        } catch(Exception ignored) {

                        }
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Returns true when the charging feature is on. Otherwise it returns true only if the
     * flashlight controller reports enabled or the notification toolbar is available. For example,
     * with charging off, the flashlight off and the toolbar available, the result is true.
     */
    public static boolean isEnabled() {
        if (!ChargingHelper.isChargingFeatureEnabled()) {
            FlashlightController.getInstance();
            if (!FlashlightController.isEnabled() && !ChargingHelper.isNotificationToolbarAvailable()) {
                return false;
            }
        }
        return true;
    }
}
