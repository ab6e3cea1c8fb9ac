/*
 * Adapts Google Mobile Ads native ads, in both app-install and content formats, to the NativeAd
 * base class. The constructor builds one AdLoader. Its listeners store whichever ad arrives, set
 * adType, cancel the pending timeout message 102, and then call either handleAdRequestSuccess or
 * onNativeAdLoadFailed. loadAd must be called after construction: it asks the controller for
 * permission, marks the state as requesting, schedules the timeout and sends the request. The
 * getters read from the stored ad that matches adType, and registerView copies their values onto
 * the views of a NativeAdContainerView before filling the SDK's own ad group.
 */
package com.tormerio.nativeads.base.admob;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.adreport.api.HSAdCaffeReportManager;
import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdContainerView;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeAd extends NativeAd {
    /**
     * Built once in the constructor and reused by every loadAd call, so the placement and options
     * are fixed for the lifetime of this object.
     */
    private AdLoader adLoader;

    /**
     * Only sent as a test device when HSLog is debugging and the value is non-empty.
     */
    private String deviceId; // Just Use For Test
    /**
     * Only one of appInstallAd and contentAd is relevant at a time: every getter checks adType
     * first. A field set by an earlier load is not cleared when the other format arrives, so
     * adType decides which one is read.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    // Only Checks whether the current adapter supports the third party SDK and has been successfully integrated. Doesn't necessarily load ads successfully.
    public static boolean isSupported() {
        boolean isSupported;
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * preCacheOption is final because both loaded-ad listeners capture it and pass its
     * preCacheIconView and preCacheLargeView flags to handleAdRequestSuccess.
     */
    public AdmobNativeAd(Context context, String placementId, String deviceId, long cacheTimeoutInMills, float cpm,
                         String analyticsName, NativeAdController nativeAdController, final HSNativeAd.PreCacheOption preCacheOption) {
        super(context, cacheTimeoutInMills, cpm, analyticsName, nativeAdController, preCacheOption);
        this.deviceId = deviceId;

        // Requesting URLs for image assets is what lets getIconUrl and getImageUrl return URI
        // strings. Only a single landscape image is asked for.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).setRequestMultipleImages(false)
                .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE).build();

        adLoader = new AdLoader.Builder(context, placementId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
                        HSLog.i("HSLog.AdmobNativeAd", "onAppInstallAdLoaded()");
                        // Cancels the 60-second timeout message scheduled in loadAd, so it cannot
                        // fire after a response has arrived; the other two callbacks do the same.
                        handler.removeMessages(102);
                        // A null ad in a success callback is treated as a failure with reason 1,
                        // and the state goes back to BLANK.
                        if (appInstallAd == null) {
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(1, "Unknown, Request Success, But The appInstallAd is Null!, Return!");
                        } else {
                            // The outer-class qualifier is needed because the callback parameter
                            // shadows the field of the same name.
                            AdmobNativeAd.this.appInstallAd = appInstallAd;
                            adType = HSNativeAd.AdType.APP;

                            handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(final NativeContentAd contentAd) {
                        HSLog.i("HSLog.AdmobNativeAd", "onContentAdLoaded()");
                        handler.removeMessages(102);
                        if (contentAd == null) {
                            state = HSNativeAd.State.BLANK;
                            onNativeAdLoadFailed(1, "Unknown, Request Success, But The contentAd is Null, Return!");
                        } else {
                            AdmobNativeAd.this.contentAd = contentAd;
                            adType = HSNativeAd.AdType.CONTENT;

                            handleAdRequestSuccess(preCacheOption.preCacheIconView, preCacheOption.preCacheLargeView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        HSLog.i("HSLog.AdmobNativeAd", "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + errorCode);
                        handler.removeMessages(102);
                        state = HSNativeAd.State.BLANK;
                        // The SDK error code is mapped to a reason by getLoadAdFailedReason, and
                        // the raw code is passed as the message; for example, a network error is
                        // reported as reason 2 with the message "2".
                        onNativeAdLoadFailed(getLoadAdFailedReason(errorCode), Integer.valueOf(errorCode).toString());
                    }

                    @Override
                    public void onAdOpened() {
                        HSLog.i("HSLog.AdmobNativeAd", "onAdOpened()");
                    }

                    @Override
                    public void onAdClosed() {
                        HSLog.i("HSLog.AdmobNativeAd", "onAdClosed()");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the application is the only event that gets forwarded as a
                        // click. onAdOpened and onAdClosed are only logged.
                        HSLog.i("HSLog.AdmobNativeAd", "onAdLeftApplication(), The Ad Is Clicked.");
                        onNativeAdClicked();
                    }
                }).withNativeAdOptions(adOptions).build();
    }

    @Override
    public boolean loadAd() {
        // The order is permission check, state change, timeout, request, then recording. If the
        // controller refuses, the method returns false with no state change and no request sent.
        HSLog.i("HSLog.AdmobNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        if (!controller.canLoadAdNow()) {
            return false;
        }
        // 更改状态
        state = HSNativeAd.State.AD_REQUESTING;

        // 开启计时器
        handler.sendEmptyMessageDelayed(102, 60000L);
        // The log calls message 102 REQUEST_TIMEOUT; the listeners remove it again once the SDK
        // answers.
        HSLog.i("HSLog.AdmobNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");

        // 发出网络请求
        AdRequest.Builder builder = new AdRequest.Builder();
        if (HSLog.isDebugging() && !TextUtils.isEmpty(deviceId)) {
            builder.addTestDevice(deviceId); // Just For Test
        }
        // A true return means only that the request was sent. The outcome arrives later through
        // the listeners built in the constructor.
        adLoader.loadAd(builder.build());
        controller.recordLoadingAd();
        return true;
    }

    /**
     * Both startTracking overloads have empty bodies, so registerView's tracking calls do nothing
     * here, and clicks are reported only through onAdLeftApplication.
     */
    @Override
    protected void startTracking(View adView) {
    }

    @Override
    protected void startTracking(View adView, List<View> views) {
        // no need to do this
    }

    @Override
    protected void stopTracking(View adView) {
        // no need to do this
    }

    @Override
    public HSNativeAd.AdVendor getVendor() {
        return HSNativeAd.AdVendor.ADMOB;
    }

    @Override
    public String getBody() {
        // Returns "" when no ad of the current type has been stored, for example before loading or
        // after a failure.
        if (adType == HSNativeAd.AdType.APP && appInstallAd != null) {
            return String.valueOf(appInstallAd.getBody());
        } else if (adType == HSNativeAd.AdType.CONTENT && contentAd != null) {
            return String.valueOf(contentAd.getBody());
        }

        return "";
    }

    @Override
    public String getTitle() {
        if (adType == HSNativeAd.AdType.APP && appInstallAd != null) {
            return String.valueOf(appInstallAd.getHeadline());
        } else if (adType == HSNativeAd.AdType.CONTENT && contentAd != null) {
            return String.valueOf(contentAd.getHeadline());
        }

        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        // App-install ads supply an icon while content ads supply a logo, and both are used as the
        // icon. Either a missing image or a missing URI yields "".
        com.google.android.gms.ads.formats.NativeAd.Image adImage = null;
        if (adType == HSNativeAd.AdType.APP && appInstallAd != null) {
            adImage = appInstallAd.getIcon();

        } else if (adType == HSNativeAd.AdType.CONTENT && contentAd != null) {
            adImage = contentAd.getLogo();

        }

        if (adImage == null) {
            return "";
        }

        Uri uri = adImage.getUri();
        return uri == null ? "" : uri.toString();
    }

    @Override
    public String getImageUrl() {
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = null;
        if (adType == HSNativeAd.AdType.APP && appInstallAd != null) {
            images = appInstallAd.getImages();
        } else if (adType == HSNativeAd.AdType.CONTENT && contentAd != null) {
            images = contentAd.getImages();
        }

        if (images == null || images.isEmpty()) {
            return "";
        }

        // Returns the first image that is non-null and has a non-null URI. For example, given
        // [null, image without URI, image with URI X], it returns X; otherwise it returns "".
        for (com.google.android.gms.ads.formats.NativeAd.Image adImage : images) {
            if (adImage == null) {
                continue;
            }

            Uri uri = adImage.getUri();
            if (uri == null) {
                continue;
            }

            return uri.toString();
        }

        return "";
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        if (adType == HSNativeAd.AdType.APP && appInstallAd != null) {
            return String.valueOf(appInstallAd.getCallToAction());
        } else if (adType == HSNativeAd.AdType.CONTENT && contentAd != null) {
            return String.valueOf(contentAd.getCallToAction());
        } else {
            return "";
        }
    }

    @Override
    public void registerView(Context context, HSNativeAdContainerView adContainerView) {
        // A null container makes registration a no-op, so nothing is shown and no SHOW event is
        // reported.
        if (adContainerView == null) {
            HSLog.i("HSLog.AdmobNativeAd", "registerView(), hsNativeAdContainerView is null, Return Null!");
            return;
        }

        HSAnalytics.logEvent("AdNative_RegisterView", "Vendor", getVendor().name());

        // The cast requires callers to pass the NativeAdContainerView implementation of the
        // interface.
        NativeAdContainerView nativeAdContainerView = (NativeAdContainerView) adContainerView;

        // 处理已经注册过广告的View
        if (nativeAdContainerView.getNativeAd() != null) {
            // Unbinds whatever ad the container held before, so a reused container is never bound
            // to two ads at once.
            nativeAdContainerView.getNativeAd().unregisterView(nativeAdContainerView);
        }

        View adTitleView = nativeAdContainerView.getAdTitleView();
        if (adTitleView != null) {
            // Each text view is made clickable even when it is not a TextView and receives no
            // text.
            adTitleView.setClickable(true);
            if (adTitleView instanceof TextView) {
                ((TextView) adTitleView).setText(getTitle());
            }
        }

        View adSubtitleView = nativeAdContainerView.getAdSubTitleView();
        if (adSubtitleView != null) {
            adSubtitleView.setClickable(true);
            if (adSubtitleView instanceof TextView) {
                ((TextView) adSubtitleView).setText(getSubtitle());
            }
        }

        View adBodyView = nativeAdContainerView.getAdBodyView();
        if (adBodyView != null) {
            adBodyView.setClickable(true);
            if (adBodyView instanceof TextView) {
                ((TextView) adBodyView).setText(getBody());
            }
        }

        View adActionView = nativeAdContainerView.getAdActionView();
        if (adActionView != null) {
            adActionView.setClickable(true);
            // Button is tested before TextView because Button extends TextView; both branches set
            // the same call-to-action text.
            if (adActionView instanceof Button) {
                ((Button) adActionView).setText(getCallToAction());
            } else if (adActionView instanceof TextView) {
                ((TextView) adActionView).setText(getCallToAction());
            }
        }

        ViewGroup adChoiceView = nativeAdContainerView.getAdChoiceView();
        if (adChoiceView != null) {
            // adChoiceView is remembered here so that it can be left out of the list of child
            // views built further down.
            handleAdChoice(context, adChoiceView);
        }

        ImageView iconImageView = nativeAdContainerView.getAdIconView();
        if (iconImageView != null) {
            iconImageView.setClickable(true);
            handleAdIconDisplay(iconImageView);
        }

        HSNativeAdPrimaryView adPrimaryView = nativeAdContainerView.getAdPrimaryView();
        if (adPrimaryView != null) {
            adPrimaryView.setClickable(true);
            handleAdMediaDisplay(context, adPrimaryView);
        }

        // The container records this ad before filling, so a later registerView on the same
        // container can unregister it first.
        nativeAdContainerView.setNativeAd(this);

        // 把广告数据填充到View上
        if (adType == HSNativeAd.AdType.APP) {
            // The fill call depends on adType; if neither format has loaded, no SDK group is
            // filled.
            nativeAdContainerView.fillAppInstalledGroup(appInstallAd, context);
        } else if (adType == HSNativeAd.AdType.CONTENT) {
            nativeAdContainerView.fillContentGroup(contentAd, context);
        }

        // 处理点击事件
        View containerView = nativeAdContainerView.getContainerView();
        if (containerView != null) {
            // The container itself is made non-clickable. Its direct children, except the
            // ad-choice view, are collected for startTracking, which does nothing in this class.
            nativeAdContainerView.getContainerView().setClickable(false);

            if (containerView instanceof ViewGroup) {
                List<View> nonClickableViews = new ArrayList<>();
                ViewGroup container = ((ViewGroup) containerView);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View subView = container.getChildAt(i);
                    if (subView != adChoiceView) {
                        nonClickableViews.add(subView);
                    }
                }

                startTracking(containerView, nonClickableViews);
            } else {
                startTracking(containerView);
            }
        }
        // NoClassDefFoundError is caught so that the view is still registered when the report
        // classes cannot be loaded at runtime.
        try {
            super.reportAdEvent(HSAdCaffeReportManager.AdEvent.SHOW);
        } catch (NoClassDefFoundError e) {
        	// the AdCaffe report library may not be present
        }
    }

    /**
     * Maps the SDK's AdRequest error constants to the numeric reasons passed to
     * onNativeAdLoadFailed. Any other code maps to 1, the same reason used when a success callback
     * delivers a null ad.
     */
    private int getLoadAdFailedReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                return 3;
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return 6;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return 7;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return 2;
            default:
                return 1;
        }
    }
}
