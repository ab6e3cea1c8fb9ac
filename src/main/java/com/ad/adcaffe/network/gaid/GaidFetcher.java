/*
 * Callback type for the advertising-id lookup run by GaidFetchTask.
 */
package com.ad.adcaffe.network.gaid;

public final class GaidFetcher {
    public interface GaidListener {
        void onSuccess(String gaid);

        void onError(Exception e);
    }
}
