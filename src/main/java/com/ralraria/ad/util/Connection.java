/*
 * Represents one caller's handle on a request whose work is done by a shared CoreConnection, so
 * several handles can ride on one core. start marks the handle Running and starts its core. The
 * core reports back through imCoreDidSuccess or imCoreDidFailed, which set the status, notify the
 * listener and then call finish. finish detaches the handle from its core, its pool and its timer;
 * detaching the core's last handle makes the core cancel itself.
 */
package com.ralraria.ad.util;

import com.tormerio.commons.utils.HSError;

public abstract class Connection {
    private Listener connectionListener;  // 当前 connection 对应的 listener
    private Object tag;
    ConnectionPool connectionPool; // 与之相关联的 ConnectionPool, 结束时从中删除自己
    private SimpleTimer timeout; // 超时timer, 结束时取消
    protected Status status = Status.Init;//关注请求的状态
    protected CoreConnection coreConn; // 实际执行请求的 coreConn

    /**
     * Registering here is what lets the core's result callbacks reach this handle.
     */
    protected Connection(CoreConnection coreConn) {
        this.coreConn = coreConn;
        coreConn.addIMConnection(this);
    }

    protected CoreConnection getCoreConn() {
        return this.coreConn;
    }

    public final void start() {
        this.status = Status.Running;
        this.coreConn.start();
    }

    /**
     * The listener is cleared first, so a later callback on this handle notifies no one. Removing
     * the handle from the core cancels the core when this was its last handle.
     */
    private void finish() {
        connectionListener = null;
        coreConn.removeIMConnection(this);
        if (connectionPool != null) {
            connectionPool.removeConnection(this);
        }

        if (timeout != null) {
            timeout.cancel();
        }
    }

    public void cancel() {
        status = Status.Canceled;
        finish();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    //判断两个连接是否相等
    public boolean isEqualToConnection(Connection connection) {
        return false;
    }

    /**
     * Detaching from the old core cancels that core if no other handle remains on it. Copying the
     * new core's status makes a handle that joins a core already underway read Running and not
     * Init.
     */
    void resetCoreConn(CoreConnection newIMCore) {
        this.coreConn.removeIMConnection(this);
        this.coreConn = newIMCore;
        this.status = this.coreConn.getStatus();

        this.coreConn.addIMConnection(this);
    }

    protected void imCoreDidSuccess() {
        status = Status.Finished;
        if (connectionListener != null) {
            connectionListener.onSuccess();
        }
        finish();
    }

    protected void imCoreDidFailed(HSError error) {
        status = Status.Failed;
        if (connectionListener != null) {
            connectionListener.onFail(error);
        }
        finish();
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
