/*
 * Runs one underlying request and fans its result out to every attached Connection handle. start
 * moves Init to Running and calls the subclass's onStart once. The subclass reports back through
 * onSuccess or onFailed, which post the dispatch through a SimpleTimer. Handles attach and detach
 * through addIMConnection and removeIMConnection, and the core cancels itself once none remain.
 */
package com.tormerio.adcaffe.common;

import com.tormerio.commons.utils.HSError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base Core Connection
 */
public abstract class CoreConnection {
    /**
     * Attached handles, kept without duplicates; handles remove themselves here as they finish.
     */
    final List imConns = new ArrayList();
    protected Connection.Status status = Connection.Status.Init;
    protected boolean connectionFinished = false;

    void addIMConnection(Connection connection) {
        if(!imConns.contains(connection)) {
            imConns.add(connection);
        }
    }

    protected SimpleTimer callBackTimer;

    /**
     * Cancelling the timer before its posted runnable runs stops the pending dispatch, because
     * SimpleTimer checks its cancel flag on the handler thread.
     */
    protected void cancel() {
        status = Connection.Status.Canceled;
        if (callBackTimer != null) {
            callBackTimer.cancel();
            callBackTimer = null;
        }
    }

    protected Connection.Status getStatus() {
        return status;
    }

    /**
     * The callBackTimer null check lets only the first outcome be dispatched; a later success or
     * failure still changes status but notifies no one.
     */
    protected void onFailed(final HSError e) {
        status = Connection.Status.Failed;

        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                public void run() {
                    // Iterates a copy because each imCoreDidFailed calls finish, which removes
                    // that handle from imConns; walking the live list would throw
                    // ConcurrentModificationException.
                    List conns = new ArrayList(imConns);
                    for (Iterator iterator = conns.iterator(); iterator.hasNext();) {
                        Connection connection = (Connection) iterator.next();
                        connection.imCoreDidFailed(e);
                    }
                }
            });
        }
    }

    protected abstract void onStart();

    protected void onSuccess() {
        connectionFinished = true;
        status = Connection.Status.Finished;

        if (callBackTimer == null) {
            callBackTimer = new SimpleTimer();
            callBackTimer.runAsync(new Runnable() {
                public void run() {
                    // Copied for the same reason as in onFailed: imCoreDidSuccess detaches each
                    // handle while the loop runs.
                    List conns = new ArrayList(imConns);
                    for (Iterator iterator = conns.iterator(); iterator.hasNext();) {
                        Connection connection = (Connection) iterator.next();
                        connection.imCoreDidSuccess();
                    }
                }
            });
        }
    }

    void removeIMConnection(Connection connection) {
        imConns.remove(connection);
        if(imConns.isEmpty()) {
            cancel();
        }
    }

    protected final void start() {
        // Only Init can start, so a second start, or a start after cancel or completion, does
        // nothing.
        if (status == Connection.Status.Init) {
            status = Connection.Status.Running;
            onStart();
        }
    }
}
