package net.vallara;

import android.content.Context;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.ReceiverRegistry;
import net.vallara.ads.loader.AdLoader;
import net.vallara.ads.loader.PlacementParams;

/**
 * Settings of the ads library. Nothing loads before init; the debug options "all_fake",
 * "all_no_fill" and "fake_when_no_fill" come from the ads config (options.NAME: true).
 */
public final class AcbSettings {
    private boolean initialized;
    /** Longest any ad stays in a pool, in ms; 0 for no limit beyond the ad's own. */
    private volatile long adExpiredMillis;

    public static final class Holder {
        private static final AcbSettings instance = new AcbSettings();

        public static AcbSettings getInstance() {
            return instance;
        }
    }

    /**
     * Starts the library on the application context.
     */
    public synchronized void init(Context context) {
        AcbContextHolder.setContext(context);
        ReceiverRegistry.init(context);
        initialized = true;
    }

    /**
     * Ads older than this many minutes count as expired (the app's AdConfigExpiredMinutes).
     */
    public void setAdExpiredMinutes(int minutes) {
        adExpiredMillis = minutes * 60000L;
    }

    public long getAdExpiredMillis() {
        return adExpiredMillis;
    }

    public boolean canPreload(PlacementParams params, int count, String placementName) {
        return initialized;
    }

    public boolean canLoad(AdLoader loader, int count, AdLoader.Callback callback) {
        return initialized;
    }

    public boolean isOptionEnabled(String option) {
        return initialized && Boolean.parseBoolean(RemoteConfig.getString("false", "options", option));
    }
}
