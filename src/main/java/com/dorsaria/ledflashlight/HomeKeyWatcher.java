/*
 * Reports home key presses by listening for the system broadcast sent when system dialogs close
 * and checking that broadcast's reason extra. A caller sets a listener first, which creates the
 * receiver, and then pairs register and unregister calls against the context given at
 * construction. The registered flag guards both calls, so repeated calls neither register twice
 * nor unregister a receiver that is not registered.
 */
package com.dorsaria.ledflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeKeyWatcher {
    HomeKeyListener listener;
    private Context context;
    private IntentFilter filter;
    private boolean registered = false;
    SystemDialogReceiver receiver;

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    /**
     * Does nothing until setListener has created the receiver, so setListener must be called
     * before register.
     */
    public final void register() {
        if ((this.receiver != null) && (!this.registered)) {
            this.registered = true;
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }

    public final void setListener(HomeKeyListener listener) {
        this.listener = listener;
        this.receiver = new SystemDialogReceiver();
    }

    public final void unregister() {
        if ((this.receiver != null) && (this.registered)) {
            this.registered = false;
            this.context.unregisterReceiver(this.receiver);
        }
    }

    final class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        SystemDialogReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action;
            if ((action = intent.getAction()).equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason;
                // A broadcast with no reason extra, or one that arrives when no listener is set,
                // is ignored. Only the reason "homekey" fires the callback; other reasons pass
                // silently.
                if (((reason = intent.getStringExtra("reason")) != null) &&
                        (listener != null)) {
                    if (reason.equals("homekey"))
                        listener.onHomeKeyPressed();
                }
            }
        }
    }
}
