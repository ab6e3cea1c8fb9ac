package com.ralraria.ad.util;

import com.tormerio.commons.utils.HSError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one underlying request on behalf of every Connection handle in imConns. start runs onStart
 * only from Init, so repeated starts from several handles begin the work once. Subclasses report
 * the outcome through onSuccess or onFailed, which hand the result to all handles on a
 * SimpleTimer. Each handle then removes itself, and once the list is empty, cancel stops the
 * callback timer.
 */
public abstract class CoreConnection {
    private final List<Connection> imConns = new ArrayList<Connection>(); // 加入所有的 connection, 当所有 connection 都移除的时候就会取消自己
    protected Connection.Status status = Connection.Status.Init;      //关注请求的状态
    protected SimpleTimer callBackTimer;                         //callback timer
    protected boolean connectionFinished = false;

    protected Connection.Status getStatus() {
        return status;
    }

    protected final void start() {
        if (status == Connection.Status.Init) {
            status = Connection.Status.Running;
            onStart();
        }
    }

    protected void cancel() {
        status = Connection.Status.Canceled;
        if (callBackTimer != null) {
            callBackTimer.cancel();
            callBackTimer = null;
        }
    }

    /**
     * addIMConnection skips duplicates, so a single remove fully detaches a handle, and the
     * removal that empties the list cancels this core.
     */
    void removeIMConnection(Connection conn) {
        imConns.remove(conn);
        if (imConns.isEmpty()) {
            cancel();
        }
    }

    void addIMConnection(Connection conn) {
        if (!imConns.contains(conn)) {
            imConns.add(conn);
        }
    }

    protected abstract void onStart();

    protected void onSuccess() {
        connectionFinished = true;
        status = Connection.Status.Finished;
        // Only the first reported outcome is dispatched; while callBackTimer exists, a later
        // onSuccess or onFailed changes status but notifies no handle.
        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    // The list is copied because each imCoreDidSuccess ends in removeIMConnection,
                    // which shrinks imConns; iterating the live ArrayList would throw
                    // ConcurrentModificationException. The last removal also cancels this core and
                    // clears callBackTimer.
                    List<Connection> arr = new ArrayList<Connection>(imConns);
                    for (Connection conn : arr) {
                        conn.imCoreDidSuccess();
                    }
                }
            });
        }
    }

    protected void onFailed(final HSError error) {

        status = Connection.Status.Failed;
        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    List<Connection> arr = new ArrayList<Connection>(imConns);
                    for (Connection conn : arr) {
                        conn.imCoreDidFailed(error);
                    }
                }
            });
        }
    }
}
