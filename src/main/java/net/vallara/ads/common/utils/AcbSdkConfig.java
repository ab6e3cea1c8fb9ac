package net.vallara.ads.common.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Threads of the ads library: the main thread, and one SDK thread where placements, loaders and
 * strategies do their work.
 */
public final class AcbSdkConfig {

    public static final class AcbSdkConfigHolder {
        private static AcbSdkConfigHolder instance;

        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        /** The SDK thread. */
        public final Handler handler;
        /** Placement work; the same thread as handler, so it is never touched concurrently. */
        public final Handler workHandler;

        private AcbSdkConfigHolder() {
            HandlerThread thread = new HandlerThread("acb-ads");
            thread.start();
            handler = new Handler(thread.getLooper());
            workHandler = handler;
        }

        public static synchronized AcbSdkConfigHolder getInstance() {
            if (instance == null) {
                instance = new AcbSdkConfigHolder();
            }
            return instance;
        }

        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
