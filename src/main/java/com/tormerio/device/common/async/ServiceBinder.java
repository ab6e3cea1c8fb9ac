/*
 * Wraps bindService so that one callback sees a matched pair of onConnected and onDisconnected
 * events. The connected flag is the gate: notifyConnected fires only on a change from false to
 * true, and disconnect only on a change from true to false. As a result, repeated connect or
 * disconnect signals from the ServiceConnection, the death recipient, unbind or a failed bind
 * collapse into one callback. Each callback runs directly when the caller is already on the
 * callback handler's looper and is posted to it otherwise. bind sets callbackHandler and
 * taskCallback, which every callback path reads.
 */
package com.tormerio.device.common.async;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.device.common.utils.HandlerUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceBinder {
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * binderDied arrives on a binder thread when the service process dies, so disconnect posts the
     * callback to the handler.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public final void binderDied() {
            new StringBuilder("service died, thread:").append(Thread.currentThread().getName());
            ServiceBinder.this.disconnect();
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The death link is made before binder is stored. If linking throws, binder stays
                // unset and a disconnect is reported.
                service.linkToDeath(deathRecipient, 0);
                binder = service;
                ServiceBinder.this.notifyConnected();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                new StringBuilder("err:").append(e);
                // Forcing connected to true lets the compare-and-set in disconnect succeed, so
                // onDisconnected fires even though onConnected never did; the unlinkToDeath call
                // there then fails on the null binder, and that failure is swallowed.
                connected.set(true);
                ServiceBinder.this.disconnect();
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
            new StringBuilder("ComponentName:").append(name).append(" thread:").append(Thread.currentThread().getName());
            // Called by the framework when the service's process goes away; the binder is dropped
            // and onDisconnected is reported.
            disconnect();
        }
    };
    IBinder binder;
    private Handler callbackHandler;
    ServiceBinderCallback taskCallback;

    /**
     * <p>Unbind service.</p>
     */
    public final void unbind() {
        try {
            // Unbinds whether or not a binder has been received yet. disconnect runs in every case.
            if (serviceConnection != null && HSApplication.getAppContext() != null) {
                HSApplication.getAppContext().unbindService(serviceConnection);
            }
        } catch (Throwable throwable) {
            new StringBuilder("error-->").append(throwable);
        } finally {
            disconnect();
        }
    }


    /**
     * <p>Bind service to <code>taskCallback</code>.</p>
     *
     * @param intent service intent.
     * @param taskCallback callback.
     */
    public final void bind(Intent intent, ServiceBinderCallback taskCallback) {
        this.taskCallback = taskCallback;
        this.callbackHandler = HandlerUtils.getCallbackHandler();

        // When the binder is already connected and held, no new bindService call is made.
        if (connected.get() && binder != null) {
            notifyConnected();
        } else if (HSApplication.getAppContext() != null) {
            try {
                // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
                // serviceConnection.
                HSApplication.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable throwable) {
                new StringBuilder("error-->").append(throwable);
                // A bind that throws before connecting leaves connected false, so this call
                // reports nothing.
                disconnect();
            }
        }
    }

    void notifyConnected() {
        if (connected.compareAndSet(false, true)) {
            // The same-looper check avoids a post when the caller is already on the callback
            // thread, so onConnected runs synchronously there.
            if (callbackHandler.getLooper() == Looper.myLooper()) {
                if (taskCallback != null) {
                    taskCallback.onConnected(binder);
                }
            } else {
                callbackHandler.post(new Runnable() {
                    public final void run() {
                        if (taskCallback != null) {
                            taskCallback.onConnected(binder);
                        }
                    }
                });
            }
        }
    }


    void disconnect() {
        if (connected.compareAndSet(true, false)) {
            try {
                // The death recipient is removed before the binder reference is dropped; errors
                // here, including a null binder, are ignored.
                binder.unlinkToDeath(deathRecipient, 0);
            } catch (Exception ignored) {
            }
            binder = null;

            if (callbackHandler.getLooper() == Looper.myLooper()) {
                if (taskCallback != null) {
                    taskCallback.onDisconnected();
                }
            } else {
                callbackHandler.post(new Runnable() {
                    public final void run() {
                        if (taskCallback != null) {
                            taskCallback.onDisconnected();
                        }
                    }
                });
            }
        }
    }

    /**
     * <p>Bind service callback.</p>
     */
    public interface ServiceBinderCallback {
        /**
         * <p>Bind success callback.</p>
         *
         * @param binder service.
         */
        void onConnected(IBinder binder);


        /**
         * <p>Disconnected callback.</p>
         */
        void onDisconnected();
    }


}
