/*
 * Token events can arrive before start(); handleDeviceToken then holds the newest one in memory
 * and start() replays it, so the token reaches prefs only once started is true. refresh() reads
 * the keep-alive flag from config, with the current in-memory value as the default, and mirrors it
 * to prefs; messageListener reads that same field on each push message.
 */
package com.dorsaria.ledflashlight;

import android.text.TextUtils;

import com.selvivo.util.PrefsHelper;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

/**
 * The app's side of push: keeps the device token once push is started (after consent), takes the
 * keep-alive switch from the config, and wakes the keep-alive service on a push message.
 */
public final class PushManager {
    private static final String PREFS = "prefs_default_main";
    private static final PushManager INSTANCE = new PushManager();

    public boolean keepAliveEnabled;
    private boolean started;
    private String pendingToken;

    public final INotificationObserver deviceTokenListener = new INotificationObserver() {
        @Override
        public void onReceive(String eventName, HSBundle bundle) {
            // A null bundle becomes a null token, which handleDeviceToken drops.
            handleDeviceToken(bundle == null ? null : bundle.getString("token"));
        }
    };

    public final INotificationObserver messageListener = new INotificationObserver() {
        @Override
        public void onReceive(String eventName, HSBundle bundle) {
            if (keepAliveEnabled) {
                StartupHelper.startPermanentService();
            }
        }
    };

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
        if (pendingToken != null) {
            handleDeviceToken(pendingToken);
        }
    }

    public void refresh() {
        // The config value wins when present; before any refresh the field, and so the default, is
        // false.
        keepAliveEnabled = ConfigManager.getBoolean(keepAliveEnabled, "Application", "Push", "KeepAlive");
        PrefsHelper.get(PREFS).putBoolean("prefs_ka_enable", keepAliveEnabled);
    }

    public void handleDeviceToken(String token) {
        // Null and empty tokens are ignored, so they never clear a held or stored token.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!started) {
            // Only the newest token before start is kept; an earlier one is overwritten.
            pendingToken = token;
            return;
        }
        pendingToken = null;
        PrefsHelper.get(PREFS).putString("push_device_token", token);
    }
}
