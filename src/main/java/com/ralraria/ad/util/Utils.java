package com.ralraria.ad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

public final class Utils {
    /**
     * Cached from the first Context seen; later calls ignore their context.
     */
    private static Integer screenSize;
    public static int getScreenSize(Context context) {
        if (screenSize == null) {
            screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
        return screenSize;
    }

    public static boolean isTablet(Context context) {
        // Only large and xlarge layouts count as tablets.
        return getScreenSize(context) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * Post a new execution into the handler message queue and keep blocked until it has finished.
     * @param handler handler to send a message to its message queue.
     * @param runnable  Thread that is executed.
     */
    public static void postUntilDone(Handler handler, Runnable runnable) {
        final Runnable r = runnable;
        final Object mLock = new Object();
        // The lock is held while posting, so notify cannot run before wait starts; wait releases
        // the lock. Calling this on the handler's own thread blocks forever.
        synchronized (mLock) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) {
                            r.run();
                        }
                        synchronized (mLock) {
                            mLock.notify();
                        }
                    }
                });
                // An interrupt is caught and printed, and the method then returns without waiting
                // for the runnable.
                mLock.wait();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Post a runnable to the message queue of the given handler.
     * @param handler handler to send the runnable to.
     * @param runnable runnable that is executed.
     */
    public static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }
}
