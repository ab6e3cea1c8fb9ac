/*
 * A process-wide singleton that gathers static, session, storage and network parameters into its
 * own store. collect clears the old values and lets each collector refresh itself. It then merges
 * their maps in that fixed order, so a key set by a later collector overwrites an earlier one. The
 * method is synchronized and returns at once on the main thread, leaving the previous values in
 * place.
 */
package com.my.target;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

public final class InfoCollector extends ParamStore {

    private final StaticInfo staticInfo = new StaticInfo();
    final SessionInfo sessionInfo = new SessionInfo();
    private final StorageInfo storageInfo = new StorageInfo();
    private final NetworkInfoCollector networkInfo = new NetworkInfoCollector();
    private static final InfoCollector instance;

    private InfoCollector() {
    }

    public static InfoCollector getInstance() {
        return instance;
    }

    public synchronized final void collect(final Context context) {
        // collecting is skipped on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        this.clearValues();
        this.staticInfo.collect(context);
        this.sessionInfo.collect(context);
        this.storageInfo.collect(context);
        this.networkInfo.collect(context);
        // getValues returns the live map, so each copyTo writes straight into this store.
        Map<String, String> map = this.getValues();
        this.staticInfo.copyTo(map);
        this.sessionInfo.copyTo(map);
        this.storageInfo.copyTo(map);
        this.networkInfo.copyTo(map);
    }

    static {
        instance = new InfoCollector();
    }

}
