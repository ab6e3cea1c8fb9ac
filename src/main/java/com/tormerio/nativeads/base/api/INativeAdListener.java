/*
 * Callbacks that an HSNativeAd sends to its listener on load success or failure, expiry and click.
 */
package com.tormerio.nativeads.base.api;

public interface INativeAdListener {
    void onNativeAdLoadSucceed(HSNativeAd nativeAd);
    void onNativeAdLoadFailed(HSNativeAd nativeAd, int errorCode, String message);
    void onNativeAdWillExpire(HSNativeAd nativeAd);
    void onNativeAdExpired(HSNativeAd nativeAd);
    void onNativeAdClicked(HSNativeAd nativeAd);
}
