/*
 * Wraps a shared CoreConnection as a per-caller handle. The constructor attaches the handle to the
 * core, start hands off to it, and the core later calls imCoreDidSuccess or imCoreDidFailed on
 * every attached handle. Each outcome sets status, tells the listener, then finish detaches the
 * handle from the core and the pool. A core left with no handles cancels itself, and resetCoreConn
 * lets several handles share one core.
 */
package com.tormerio.adcaffe.common;

import com.tormerio.commons.utils.HSError;

/**
 * Base Connection Class
 */
public abstract class Connection {
    private Listener connectionListener;
    protected CoreConnection coreConn;
    protected Status status;
    private SimpleTimer timeout;
    ConnectionPool connectionPool;

    protected Connection(CoreConnection connection) {
        status = Status.Init;
        coreConn = connection;
        coreConn.addIMConnection(this);
    }

    /**
     * Clears the listener first so no later outcome reaches it; removing the last handle from the
     * core makes that core cancel its own pending dispatch.
     */
    private void finish() {
        connectionListener = null;
        coreConn.removeIMConnection(this);
        if(connectionPool != null) {
            connectionPool.removeConnection(this);
        }
        if(timeout != null) {
            timeout.cancel();
        }
    }

    public void cancel() {
        status = Status.Canceled;
        finish();
    }

    protected CoreConnection getCoreConn() {
        return coreConn;
    }

    protected void imCoreDidFailed(HSError error) {
        status = Status.Failed;

        if (connectionListener != null) {
            connectionListener.onFail(error);
        }
        finish();
    }

    protected void imCoreDidSuccess() {
        status = Status.Finished;

        if (connectionListener != null) {
            connectionListener.onSuccess();
        }

        finish();
    }

    /**
     * The base answer is always false, so two handles count as equal only if a subclass overrides
     * this.
     */
    public boolean isEqualToConnection(Connection connection) {
        return false;
    }

    /**
     * Detaching before attaching matters: if this was the old core's only handle, the old core
     * cancels itself. Status is copied, so a handle moved onto a running core reports Running.
     */
    void resetCoreConn(CoreConnection connection) {
        coreConn.removeIMConnection(this);
        coreConn = connection;
        status = coreConn.getStatus();
        coreConn.addIMConnection(this);
    }

    public final void start() {
        coreConn.start();
    }


    public enum Status {
        Init,
        Running,
        Finished,
        Failed,
        Canceled
    }

    public interface Listener {
        void onSuccess();

        void onFail(HSError error);
    }
}
