package com.tormerio.device.permanent;

import java.util.Map;

/**
 * Keep-alive state: the settings copied from PermanentOptions, read by the permanent service
 * (foreground notification, alive-check interval) and by the static receiver.
 */
public final class PermanentController {
    public static boolean permanentEnabled;
    public static boolean screenOnOffStaticRegister;
    public static boolean jobSchedulerEnabled;
    public static boolean importantNotificationEnable;
    public static long permanentAliveCheckIntervalMs = 1000L * 60 * 60;
    public static Map<String, Object> extraSettings;
    public static Runnable callback;
    public static boolean initialized;

    private PermanentController() {
    }

    public static void init() {
        initialized = true;
    }
}
