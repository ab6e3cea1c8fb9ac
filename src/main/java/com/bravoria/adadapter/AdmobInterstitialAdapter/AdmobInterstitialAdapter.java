/*
 * Loads one interstitial through the Google Mobile Ads SDK and passes it to the base adapter
 * wrapped in AdmobInterstitialAd. load() checks for a placement ID, then posts the creation of the
 * SDK object and the request to the main looper. The shared adListener field reports the result.
 * On success the adapter clears its own reference after wrapping it.
 */
package com.bravoria.adadapter.AdmobInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.google.android.gms.ads.f;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.common.util.AppLog;
import com.tormerio.common.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Admob Interstials Ad API For Advertising
 */
public class AdmobInterstitialAdapter extends AcbInterstitialAdapter {
    /**
     * Assigned on the main thread inside load()'s Runnable and set back to null after a successful
     * load has wrapped it.
     */
    protected f interstitialAd;

    public AdmobInterstitialAdapter(Context context, AdConfig providerFactory) {
        super(context, providerFactory);
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.f");
        } catch (ClassNotFoundException ex) {
            return false;
        }

        // The SDK class probe comes first; below API level 9 (GINGERBREAD) the adapter also
        // reports unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AppLog.debug("AdmobInterstitialAdapter", "create Ad, ADMOB, SDK_INT < GINGERBREAD, Return false!");
            return false;
        }

        return true;
    }

    @Override
    public void load() {
        // With no placement IDs the load fails at once with code 12, and nothing is posted to the
        // main thread.
        if (adConfig.getPlacementIds().length <= 0) {
            AppLog.error("Admob Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(new ErrorInfo(12, "App id not set"));
            return;
        }

        // 在主线程初始化
        Handler mainHandler = new Handler(HSApplication.getContext().getMainLooper());
        // Every SDK call runs inside this Runnable on the main looper, so load() returns before
        // the request starts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new f(context);
                interstitialAd.a(adConfig.getPlacementIds()[0]);
                interstitialAd.a(adListener);
                AppLog.debug("AdmobInterstitialAdapter", "onLoad(), Start Load AdmobInterstitialAd, interstitialAd = " + interstitialAd);
                com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a_2().a();
                interstitialAd.a(adRequest);
            }
        });
    }

    // 在回调函数中处理Ad事件
    protected com.google.android.gms.ads.a_2 adListener = new com.google.android.gms.ads.a_2() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            HashMap<String, Object> errMap = new HashMap<>();
            errMap.put("admobError", "");
            // The numeric code comes from the base class's convertAdmobErrorCode, while the raw
            // SDK code becomes the message text.
            notifyLoadFailed(new ErrorInfo(convertAdmobErrorCode(errorCode), Integer.valueOf(errorCode).toString(), errMap));
        }

        @Override
        public void onAdLoaded() {
            if (AppLog.isDebugging()) {
                AppLog.debug("AdmobInterstitialAdapter", "onAdLoaded()");
            }

            AdmobInterstitialAd customInterstitialAd = new AdmobInterstitialAd(adConfig, interstitialAd);
            ArrayList customInterstitialAdList = new ArrayList<>();
            customInterstitialAdList.add(customInterstitialAd);
            // The field is nulled after wrapping and before success is reported, so the adapter no
            // longer points at the delivered ad and a later load starts with a new object.
            interstitialAd = null;
            notifyLoadSucceeded(customInterstitialAdList);
        }
    };
}
