/*
 * Loads one MoPub static native ad and wraps it as a MopubNativeAd. checkAvailable requires two
 * SDK classes on the classpath and API level 9 or higher. loadAd destroys any earlier MoPubNative
 * and creates a new one for the first placement id. Its listener turns a successful load into
 * notifyAdLoaded and passes MoPub error codes through mapErrorCode to notifyAdLoadFailed. loadAd
 * then registers a static renderer bound to mopub_container_view, sends the request and calls
 * onLoadStarted. destroy tears the MoPubNative down and clears the field.
 */
package com.bravoria.adadapter.MopubAdapter;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdItem;
import com.bravoria.adadapter.R;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Mopub的原生Native广告 不支持低版本的Android，最小支持9的Android版本
 */
public class MopubNativeAdapter extends AcbNativeAdapter {

    /**
     * Current request object; null before the first load and after destroy.
     */
    private MoPubNative moPubNative;

    /**
     * Both classes must resolve for checkAvailable to report the SDK as present.
     */
    private static final String[] requiredClasses = {
            "com.mopub.nativeads.MoPubNative",
            "com.mopub.volley.RequestQueue"
    };

    public MopubNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    /**
     * Collapses MoPub's error codes into the framework's numeric codes: 5 for bad responses or
     * request state, 7 for a bad request URL, and 6 for image download or adapter and renderer
     * setup problems. No fill gives 3, connection errors and timeouts give 2, and anything
     * unspecified gives 1. For example, NETWORK_TIMEOUT yields 2 and EMPTY_AD_RESPONSE yields 3.
     */
    private int mapErrorCode(NativeErrorCode nativeErrorCode) {
        int hsErrorCode;
        switch (nativeErrorCode) {
            case INVALID_RESPONSE:
            case NETWORK_INVALID_REQUEST:
            case UNEXPECTED_RESPONSE_CODE:
            case SERVER_ERROR_RESPONSE_CODE:
            case NETWORK_INVALID_STATE:
                hsErrorCode = 5;
                break;

            case INVALID_REQUEST_URL:
                hsErrorCode = 7;
                break;

            case IMAGE_DOWNLOAD_FAILURE:
            case NATIVE_ADAPTER_CONFIGURATION_ERROR:
            case NATIVE_RENDERER_CONFIGURATION_ERROR:
            case NATIVE_ADAPTER_NOT_FOUND:
                hsErrorCode = 6;
                break;

            case EMPTY_AD_RESPONSE:
            case NETWORK_NO_FILL:
                hsErrorCode = 3;
                break;

            case CONNECTION_ERROR:
            case NETWORK_TIMEOUT:
                hsErrorCode = 2;
                break;
            case UNSPECIFIED:
                hsErrorCode = 1;
                break;
            // Any value not listed above falls back to 1, the same as UNSPECIFIED.
            default:
                hsErrorCode = 1;
                break;
        }

        return hsErrorCode;
    }

    /**
     * The renderer inflates mopub_container_view, and only the privacy icon is bound here, to the
     * view with id privacy_infomation_icon_image.
     */
    private ViewBinder createViewBinder() {
        return new ViewBinder.Builder(R.layout.mopub_container_view)
                .privacyInformationIconImageId(R.id.privacy_infomation_icon_image)
                .build();
    }

    public boolean checkAvailable() {
        boolean isSdkAvailable = false;

        try {
            // The first missing class ends the check with false before the version test runs.
            for (String className : requiredClasses) {
                Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            return isSdkAvailable;
        }

        // version support
        if (Build.VERSION.SDK_INT < 9) {
            HSLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 9");
            logFailReason("LowAndroidVersion");
        } else {
            isSdkAvailable = true;
        }

        return isSdkAvailable;
    }


    public void loadAd() {

        // Without a placement id the load fails with code 12 and no MoPub request is made.
        if (adConfig.getPlacementIds().length <= 0) {
            HSLog.error("Mopub adapter must have PlamentId");
            logFailReason("idsNotSet");
            notifyAdLoadFailed(new HSError(12, "App id not set"));
            return;
        }

        // Destroying and nulling the previous instance first means only one MoPubNative and its
        // listener are live at a time.
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }

        // 创建 MoPubNative
        moPubNative = new MoPubNative(context, adConfig.getPlacementIds()[0], new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // Only StaticNativeAd payloads are accepted, matching the static renderer
                // registered below. A null ad or any other kind of ad reports a load failure with
                // code 1.
                if (nativeAd == null || !(nativeAd.getBaseNativeAd() instanceof StaticNativeAd)) {
                    HSLog.debug("onLoad().onNativeLoad() nativeAd null");
                    notifyAdLoadFailed(new HSError(1, "Unknown, expected StaticNativeAd but is not"));
                } else {
                    HSLog.debug("MopubAdapter_TAG", "mopub nativead load success");

                    nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        public void onClick(final View view) {
                        }

                        public void onImpression(final View view) {
                            HSLog.debug("mopub ads impression");
                        }
                    });


                    // A successful load always delivers a list of exactly one ad.
                    MopubNativeAd mopubNativeAd = new MopubNativeAd(adConfig, context, nativeAd);
                    List<AdItem> nativeAdList = new ArrayList<>();
                    nativeAdList.add(mopubNativeAd);

                    onLoadFinished();

                    notifyAdLoaded(nativeAdList);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // The error code's string form becomes the message, and mapErrorCode supplies the
                // number; for example, NETWORK_NO_FILL gives code 3.
                notifyAdLoadFailed(new HSError(mapErrorCode(errorCode), errorCode.toString()));
            }
        });

        Set<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE);

        // 创建请求参数
        RequestParameters requestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
        // The renderer is registered before makeRequest, so it is already in place when the
        // response arrives.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(createViewBinder());
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest(requestParameters);
        // onLoadStarted runs only after the request has been issued; the early return above skips
        // it.
        onLoadStarted();
    }


    @Override
    public void destroy() {
        super.destroy();

        // Destroying and clearing the field lets a later loadAd start from a fresh instance.
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }

    }
}
