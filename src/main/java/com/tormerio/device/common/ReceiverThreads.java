/*
 * Lazily starts one shared HandlerThread; synchronized ensures that concurrent first callers all
 * get the same started thread.
 */
package com.tormerio.device.common;

import android.os.HandlerThread;

public final class ReceiverThreads {
    private static HandlerThread receiverThread;

    public static synchronized HandlerThread getReceiverThread() {
        if (receiverThread == null) {
            receiverThread = new HandlerThread("device ReceiverThread");
            receiverThread.start();
        }
        return receiverThread;
    }

}
