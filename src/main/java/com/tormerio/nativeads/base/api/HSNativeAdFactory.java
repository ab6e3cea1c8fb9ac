package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.view.View;

import com.tormerio.nativeads.base.NativeAdFactory;

/**
 * Essential APIs are:
 *      -- To create a HSNativeAd:
 *          public abstract HSNativeAd createNativeAd(Context context, AdVendor adVendor, float cpm, String adUnitId,
 *                                                    PreCacheOption preCacheOption, String... defaultLeadboltZoneIds);
 *
 *      -- To create a HSNativeAdContainerView from an original ad view:
 *          public abstract HSNativeAdContainerView createNativeAdContainerView(Context context, View nativeAdView);
 */
public abstract class HSNativeAdFactory {

    /**
     * Always hands back the NativeAdFactory singleton. The lock is on the HSNativeAdFactory class.
     */
    public static synchronized HSNativeAdFactory getInstance() {
        return NativeAdFactory.getInstance();
    }

    /**
     * Callers may pass no defaultLeadboltZoneIds. Because the exception is checked, every caller
     * must handle a failed creation.
     */
    public abstract HSNativeAd createNativeAd(Context context, HSNativeAd.AdVendor adVendor, float cpm,
                                              String adUnitId, HSNativeAd.PreCacheOption preCacheOption, String... defaultLeadboltZoneIds)
                   throws HSCreateAdFailedException;

    public abstract HSNativeAdContainerView createNativeAdContainerView(Context context, View nativeAdView);

    /**
     * Carries only a message, with no cause or code.
     */
    public static class HSCreateAdFailedException extends Exception {
        public HSCreateAdFailedException(String message) {
            super(message);
        }
    }
}
