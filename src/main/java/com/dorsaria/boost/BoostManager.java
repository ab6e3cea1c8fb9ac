package com.dorsaria.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.selvivo.util.PrefsHelper;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Memory state behind the toolbar's boost ring and the boost screen: the used-memory percentage,
 * the percentage shown after a boost, and the listeners that redraw when either changes.
 */
public class BoostManager {
    private static volatile BoostManager instance;

    public final List<WeakReference<BoostListener>> listeners = new ArrayList<>();
    /** Percentage the toolbar ring shows. */
    public int progress;
    public int usedPercentage;
    public int savedPercentage;
    public int boostedPercentage;
    public boolean isBoosting;
    public long boostStartTime;

    /** Message 2 ends a boost: the ring goes back to the real memory use. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                isBoosting = false;
                saveState();
                refresh();
                for (BoostListener listener : liveListeners()) listener.onBoostReset();
            }
        }
    };

    public interface BoostListener {
        default void onBoostStarted() {
        }

        void onBoostUpdate();

        void onBoostReset();
    }

    /** Called when the memory cleaner has stopped the apps of a boost. */
    static final class CleanCallback implements MemoryCleaner.CleanListener {
        final BoostManager manager;

        CleanCallback(BoostManager manager) {
            this.manager = manager;
        }

        @Override
        public void onCleanFinished(List<HSAppMemory> cleaned) {
            manager.progress = manager.usedPercentage;
            // The listeners redraw views, so they are told on the main thread.
            manager.handler.post(new ListenerNotifier(this, cleaned.size()));
        }
    }

    public static BoostManager getInstance() {
        if (instance == null) {
            synchronized (BoostManager.class) {
                if (instance == null) instance = new BoostManager();
            }
        }
        return instance;
    }

    private BoostManager() {
        savedPercentage = prefs().getInt("PREF_KEY_BOOSTED_PERCENTAGE", 0);
        refresh();
    }

    /** What BoostService hands to a client that binds it. */
    public static IBinder getBinder() {
        return new Binder();
    }

    private static PrefsHelper prefs() {
        return PrefsHelper.get("CLEAN_PREFS");
    }

    /** Reads the memory use from ActivityManager, unless a boost is showing its own figure. */
    public final void refresh() {
        if (isBoosting) return;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) HSApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        usedPercentage = info.totalMem > 0 ? (int) (100 - info.availMem * 100 / info.totalMem) : 0;
        progress = usedPercentage;
    }

    public final void saveState() {
        savedPercentage = boostedPercentage;
        prefs().putInt("PREF_KEY_BOOSTED_PERCENTAGE", boostedPercentage);
        prefs().putBoolean("PREF_KEY_IS_BOOSTING", isBoosting);
    }

    final List<BoostListener> liveListeners() {
        List<BoostListener> live = new ArrayList<>();
        synchronized (listeners) {
            for (WeakReference<BoostListener> reference : listeners) {
                BoostListener listener = reference.get();
                if (listener != null) live.add(listener);
            }
        }
        return live;
    }
}
