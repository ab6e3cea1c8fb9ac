/*
 * Carries keep-alive settings in PermanentConfig, whose fields mirror PermanentController's
 * statics, including the same one-hour alive-check default. Its Builder holds one ready config
 * instance.
 */
package com.tormerio.device.permanent;

import java.util.Map;

/** The keep-alive settings that PermanentController takes over. */
public final class PermanentOptions {
    private PermanentOptions() {
    }

    public static final class PermanentConfig {
        public boolean permanentEnabled;
        public boolean screenOnOffStaticRegister;
        public boolean jobSchedulerEnabled;
        public boolean importantNotificationEnable;
        /**
         * 1000 ms × 60 × 60 = 3,600,000 ms, one hour.
         */
        public long permanentAliveCheckIntervalMs = 1000L * 60 * 60;
        public Map<String, Object> extraSettings;

        public static final class Builder {
            public final PermanentConfig config = new PermanentConfig();
        }
    }
}
