// Stand-in for the CloudMobi (ZCoup) SDK (not served): banners and interstitials load at once as
// plain placeholder views; showing an interstitial uses it up.
package com.zcoup.base.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zcoup.base.callback.AdEventListener;
import com.zcoup.base.enums.AdSize;
import com.zcoup.base.utils.HttpRequester;

/**
 * Sends nothing: consent always succeeds with empty data, and ads are local orange views reported
 * as loaded on the main thread. Showing an interstitial only clears its loaded flag.
 */
public class ZcoupSDK {
    static String slotId;
    static boolean schema;

    public static void initialize(Context context, String id) {
        slotId = id;
    }

    public static void uploadConsent(Context context, boolean consent, String type, final HttpRequester.Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetDataSucceed(new byte[0]);
            }
        });
    }

    public static void setSchema(boolean enabled) {
        schema = enabled;
    }

    private static void load(final Context context, final int heightDp, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZCNative ad = new ZCNative(context, heightDp);
                ad.loaded = true;
                listener.onReceiveAdSucceed(ad);
            }
        });
    }

    public static void getBannerAd(Context context, String slot, AdSize size, AdEventListener listener) {
        load(context, size.height, listener);
    }

    public static void preloadInterstitialAd(Context context, String slot, AdEventListener listener) {
        load(context, 0, listener);
    }

    public static boolean isInterstitialAvailable(ZCNative ad) {
        return ad.loaded;
    }

    public static void showInterstitialAd(ZCNative ad) {
        ad.loaded = false;
    }
}
