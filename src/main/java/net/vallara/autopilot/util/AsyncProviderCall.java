/*
 * Wraps one ProviderCaller.call with no arg so that it can be handed to a thread or executor. run
 * discards the reply Bundle, and a failure ends in ProviderCaller's logging instead of reaching
 * the caller.
 */
package net.vallara.autopilot.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** A provider call run off the caller's thread. */
public class AsyncProviderCall implements Runnable {
    private final Context context;
    private final Uri uri;
    private final String method;
    private final Bundle extras;

    public AsyncProviderCall(Context context, Uri uri, String method, Bundle extras) {
        this.context = context;
        this.uri = uri;
        this.method = method;
        this.extras = extras;
    }

    @Override
    public void run() {
        ProviderCaller.call(context, uri, method, null, extras);
    }
}
