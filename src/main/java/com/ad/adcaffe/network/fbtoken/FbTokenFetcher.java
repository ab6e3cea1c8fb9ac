/*
 * Starts a new thread per call so the caller never waits for the token; the listener gets the
 * token or the thrown exception on that background thread, so UI work must be posted back.
 */
package com.ad.adcaffe.network.fbtoken;

import android.content.Context;

import com.facebook.ads.BidderTokenProvider;

/**
 * Fetches the Facebook bidder token off the main thread.
 */
public final class FbTokenFetcher {
    public interface FbTokenListener {
        void onTokenReceived(String token);

        void onError(Exception e);
    }

    public static void fetch(final Context context, final FbTokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onTokenReceived(BidderTokenProvider.getBidderToken(context));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }
}
