package com.tormerio.device.common.utils;

import android.os.Handler;
import android.os.Looper;

/** Handlers for delivering callbacks. */
public final class HandlerUtils {

    /** A handler on the calling thread's looper, or on the main looper where the thread has none. */
    public static Handler getCallbackHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
