package com.dorsaria.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selvivo.util.PrefsHelper;

/**
 * The app's live-time and usage tracker. MyApplication starts it: the time the process lives is
 * added up in prefs_default_main "time_has_live" every 2 minutes and on screen on / unlock; turnOn
 * records that the user lit the flashlight, which keeps the app's keep-alive enabled.
 */
public final class FlashlightController {
    private static final String PREFS = "prefs_default_main";
    private static final long LIVE_TIME_INTERVAL = 120000L;
    private static FlashlightController instance;

    public long startTime;
    public long lastCheckTime;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable liveTimeTask = new Runnable() {
        @Override
        public void run() {
            updateLiveTime();
            handler.postDelayed(this, LIVE_TIME_INTERVAL);
        }
    };

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLiveTime();
        }
    };

    private FlashlightController() {
    }

    public static synchronized FlashlightController getInstance() {
        if (instance == null) {
            instance = new FlashlightController();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return PrefsHelper.get(PREFS).getBoolean("flashlight_used", false);
    }

    public void turnOn() {
        PrefsHelper prefs = PrefsHelper.get(PREFS);
        prefs.putBoolean("flashlight_used", true);
    }

    public void updateLiveTime() {
        long now = SystemClock.elapsedRealtime();
        PrefsHelper prefs = PrefsHelper.get(PREFS);
        prefs.putLong("time_has_live", prefs.getLong("time_has_live", 0L) + now - lastCheckTime);
        lastCheckTime = now;
    }
}
