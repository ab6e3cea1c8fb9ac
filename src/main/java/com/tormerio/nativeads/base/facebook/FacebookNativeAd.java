/*
 * Adapts the Facebook native ad SDK to the NativeAd base class. The constructor builds the SDK ad
 * and its listener once, and each loadAd arms a 60-second timeout message before asking the SDK to
 * load. On load, the listener cancels the timeout and calls handleAdRequestSuccess, with icon
 * pre-caching only. On error, it resets the state to BLANK and reports a reason mapped from the
 * SDK error code. The getters read straight from the SDK ad, and view tracking, the AdChoices
 * badge and media display are delegated to the SDK.
 */
package com.tormerio.nativeads.base.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

import java.util.List;

public class FacebookNativeAd extends NativeAd {
    /**
     * Returns true only if the Facebook SDK's NativeAd class can be loaded, so callers can skip
     * this vendor when the SDK is absent.
     */
    public static boolean isSupported() {
        boolean result = false;
        try {
            Class.forName("com.facebook.ads.NativeAd");
            result = true;
        } catch (ClassNotFoundException ignored) {

        }
        return result;
    }

    /**
     * One SDK ad per wrapper, created in the constructor and reused by every loadAd call.
     */
    private com.facebook.ads.NativeAd facebookNativeAd;

    public FacebookNativeAd(Context context, String adUnitId, String testDeviceId, long liveTime, float cpm, String assetLabel,
                            NativeAdController controller, PreCacheOption preCacheOption) {
        super(context, liveTime, cpm, assetLabel, controller, preCacheOption);
        facebookNativeAd = new com.facebook.ads.NativeAd(context, adUnitId);

        facebookNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                HSLog.i("HSLog.FacebookNativeAd", "onAdLoaded(), ad = " + ad);
                handler.removeMessages(102);

                // A null ad is reported as reason 6, the same code Appnext uses for an empty
                // result.
                if(ad == null){
                    HSLog.i("HSLog.FacebookNativeAd", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                    state = State.BLANK;
                    onNativeAdLoadFailed(6, "Facebool's ad is null");
                    return;
                } else {
                    // The large view is never pre-cached here; the cover is shown later through
                    // handleAdMediaDisplay with the SDK ad.
                    handleAdRequestSuccess(preCacheOption.preCacheIconView, false);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                HSLog.i("HSLog.FacebookNativeAd", "onError(), Facebook Native Ad Request Failed!");
                handler.removeMessages(102);
                state = State.BLANK;

                // A missing AdError falls back to the generic reason 1.
                if(adError == null){
                    onNativeAdLoadFailed(1, "Unknow, Facebook Native SDK Error, error is null! Return!");
                    return;
                }

                // For example, an SDK code of 1001 maps to reason 3, and an unlisted code such as
                // 9999 maps to 1.
                onNativeAdLoadFailed(getLoadAdFailedReason(adError.getErrorCode()), adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                HSLog.i("HSLog.FacebookNativeAd", "onAdClicked()");
                onNativeAdClicked();
            }
        });

        // Registers the test device only while debug logging is on and an id was supplied;
        // AdSettings is a static call, not tied to this ad instance.
        if (HSLog.isDebugging() && !TextUtils.isEmpty(testDeviceId)) {
            AdSettings.addTestDevice(testDeviceId);
        }
    }

    @Override
    public boolean loadAd() {
        HSLog.i("HSLog.FacebookNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        boolean result;
        // When the controller refuses the load, no timeout is armed and false is returned.
        if (!controller.canLoadAdNow()) {
            result = false;
        } else {
            state = State.AD_REQUESTING;
            // 102: request timeout message
            handler.sendEmptyMessageDelayed(102, 60_000);
            HSLog.i("HSLog.FacebookNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");
            facebookNativeAd.loadAd();
            // Counted only after the SDK load has been started.
            controller.recordLoadingAd();
            result = true;
        }

        return result;
    }

    @Override
    public AdVendor getVendor() {
        return AdVendor.FACEBOOK;
    }

    @Override
    public String getBody() {
        return facebookNativeAd.getAdBody();
    }

    @Override
    public String getTitle() {
        return facebookNativeAd.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        return facebookNativeAd.getAdSubtitle();
    }

    @Override
    public String getIconUrl() {
        com.facebook.ads.NativeAd.Image image = facebookNativeAd.getAdIcon();

        // A missing icon yields an empty string rather than null, unlike the Appnext getters.
        return image == null ? "" :image.getUrl();
    }

    @Override
    public String getImageUrl() {
        com.facebook.ads.NativeAd.Image image = facebookNativeAd.getAdCoverImage() ;

        return image == null ? "" : image.getUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return facebookNativeAd.getAdCallToAction();
    }

    @Override
    protected void startTracking(View view) {
        facebookNativeAd.registerViewForInteraction(view);
    }

    @Override
    protected void startTracking(View view, List<View> clickableViews) {
        HSLog.i("HSLog.FacebookNativeAd", "startTracking()");
        try {
            // The SDK can throw IllegalArgumentException here; it is swallowed, and logged only
            // while debugging.
            facebookNativeAd.registerViewForInteraction(view, clickableViews);
        } catch (IllegalArgumentException exception) {
            if (HSLog.isDebugging()) {
                HSLog.d("HSLog.FacebookNativeAd", exception.toString());
            }
        }
    }

    @Override
    protected void stopTracking(View view) {
        // Delegates to the SDK's unregisterView; whatever view was passed in is not used.
        facebookNativeAd.unregisterView();
    }

    @Override
    protected void handleAdChoice(Context context, ViewGroup adChoiceView) {
        // A null container is skipped; clearing first prevents badges from piling up when the same
        // container is reused.
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            adChoiceView.addView(new AdChoicesView(context, facebookNativeAd, true));
        }
    }

    @Override
    protected void handleAdMediaDisplay(Context context, HSNativeAdPrimaryView primaryView) {
        HSLog.i("HSLog.FacebookNativeAd", "handleAdMediaDisplay(), FacebookNativeAd");
        // Gives the primary view the cover URL together with the SDK ad, so it can build a
        // Facebook media view.
        primaryView.fillFacebookMediaView(context, getImageUrl(), facebookNativeAd);
    }

    /**
     * Translates SDK error codes into this library's failure reasons; for example, 2000 maps to 5
     * and 1002 maps to 4.
     */
    private int getLoadAdFailedReason(int facebookErrorCode) {
        int reason;
        switch (facebookErrorCode) {
            case NO_FILL_ERROR_CODE:
                reason = 3;
                break;
            case INTERNAL_ERROR_CODE:
                reason = 5;
                break;
            case NETWORK_ERROR_CODE:
                reason = 2;
                break;
            case LOAD_TOO_FREQUENTLY_ERROR_CODE:
                reason = 6;
                break;
            case LOAD_ALREADY_IN_MEMORY_ERROR_CODE:
                reason = 4;
                break;
            default:
                reason = 1;
                break;
        }
        return reason;
    }

    /**
     * Facebook SDK error codes matched in getLoadAdFailedReason.
     */
    private static final int NO_FILL_ERROR_CODE = 1001;
    private static final int INTERNAL_ERROR_CODE = 2000;
    private static final int NETWORK_ERROR_CODE = 1000;
    private static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 2001;
    private static final int LOAD_ALREADY_IN_MEMORY_ERROR_CODE = 1002;
}
