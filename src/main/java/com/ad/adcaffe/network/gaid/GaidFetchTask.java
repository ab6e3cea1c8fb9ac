/*
 * A Runnable that must run off the main thread, where the advertising-id lookup is not allowed; it
 * reports the id or any thrown exception to the listener on the thread that runs it.
 */
package com.ad.adcaffe.network.gaid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id; runs off the main thread.
 */
public final class GaidFetchTask implements Runnable {
    private final Context context;
    private final GaidFetcher.GaidListener listener;

    public GaidFetchTask(Context context, GaidFetcher.GaidListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.onSuccess(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
