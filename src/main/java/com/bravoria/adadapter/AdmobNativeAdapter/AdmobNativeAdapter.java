/*
 * Requests an AdMob native ad for the first placement id and wraps whichever ad arrives in an
 * AdmobNativeAd. App-install ads are accepted when category 1 is configured and content ads when
 * category 2 is. The constructor reads primaryViewOption and videoStartMuted from the extra
 * config. load uses them to choose image or video options, then builds the loader with the
 * per-type listeners and a general AdListener. The nativeAd field is shared between the loaded
 * callbacks and onAdLeftApplication, which forwards clicks to the most recently wrapped ad.
 */
package com.bravoria.adadapter.AdmobNativeAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.commonutils.utils.AcbLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.base.config.ConfigReader;
import com.tormerio.base.util.AdResult;
import com.tormerio.base.util.ConfigValues;
import com.tormerio.base.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class AdmobNativeAdapter extends AdAdapter {
    /**
     * Built in load and used there to send the request; it is replaced on every successful load.
     */
    private com.google.android.gms.ads.b adLoader;
    /**
     * The last ad delivered, kept so that onAdLeftApplication can report a click on it.
     */
    private AdmobNativeAd nativeAd;

    private AdmobNativeAd.PrimaryViewOption primaryViewOption;
    private boolean videoStartMuted;

    private String logTag = "AcbLog.AdmobNativeAdapter";

    /**
     * Returns false when the class com.google.android.gms.ads.b is not on the classpath. Otherwise
     * it returns true, even when no app id is configured.
     */
    public static boolean initSDK(Context context) {
        try {
            Class.forName("com.google.android.gms.ads.b");
        } catch (ClassNotFoundException ignored) {
            return false;
        }
        String appId = ConfigReader.getString("", new String[]{"adAdapter", "admobnative", "appid"});
        if (!TextUtils.isEmpty(appId)) {
            // In debug builds the call is timed and its cost is logged in milliseconds; both
            // branches make the same call with the same id.
            if (Logger.isDebugging()) {
                AcbLog.info(AdmobNativeAdapter.class.getName(), "MobileAds initialize");
                long start = System.currentTimeMillis();
                MobileAds.a(context, appId);
                long cost = System.currentTimeMillis() - start;
                AcbLog.info(AdmobNativeAdapter.class.getName(), "initialize use time:" + cost);
            } else {
                MobileAds.a(context, appId);
            }
        }
        return true;
    }

    public AdmobNativeAdapter(Context context, AdConfig config) {
        super(context, config);

        // A missing primaryViewOption entry reaches fromString as null. videoStartMuted defaults
        // to true when absent.
        primaryViewOption = AdmobNativeAd.PrimaryViewOption.fromString(
                ConfigValues.get(config.getExtraConfig(), (String)null, new String[]{"primaryViewOption"}));
        videoStartMuted = ConfigValues.get(config.getExtraConfig(), true, new String[]{"videoStartMuted"});
    }

    @Override
    public void configure() {
        vendorConfig.setCacheParams(3600, 100, 5);
    }

    @Override
    public void load() {
        // Fails with code 12 before any options are built when there is no placement id to
        // request.
        if (vendorConfig.getPlacementIds().length <= 0) {
            AcbLog.error(logTag, "onLoad must have plamentId");
            onLoadFailed(new AdResult(12, "Ad Ids is invalid"));
            return;
        }
        NativeAdOptions.Builder builder =  new NativeAdOptions.Builder()
                .b(false).a(2);

        // Only the ImageView option takes this branch. Every other value, including whatever
        // fromString returns for a missing entry, gets video options using the configured mute
        // setting.
        if (primaryViewOption == AdmobNativeAd.PrimaryViewOption.ImageView) {
            builder.a(true);
        } else {
            VideoOptions vc = new VideoOptions
                    .Builder().a(videoStartMuted).a();
            builder.setVideoOptions(vc);
        }

        NativeAdOptions nativeAdOptions = builder.a();

        // A NullPointerException while building the loader becomes a code 6 failure, and load
        // returns before any request is sent.
        try {
            com.google.android.gms.ads.b.a adLoaderBuilder =
                    new com.google.android.gms.ads.b.a(context, vendorConfig.getPlacementIds()[0]);
            // The two categories are independent: with both 1 and 2 set, both listeners are
            // registered; with neither, only the general AdListener is attached.
            if (vendorConfig.hasCategory(1)) {
                AcbLog.info("Admob load categogy : app");
                adLoaderBuilder.a(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        AcbLog.debug(logTag, "onAppInstallAdLoaded()");
                        if (appInstallAd == null) {
                            HashMap<String, Object> extra = new HashMap<>();
                            // The admobError extra is an empty string here because a null ad
                            // carries no SDK error code.
                            extra.put("admobError", "");
                            onLoadFailed(new AdResult(1,
                                    "Unknown, Request Success, But The appInstallAd is Null!, Return!", extra));
                        } else {
                            // The content slot is null for an app-install ad, and the content
                            // listener below does the reverse.
                            nativeAd = new AdmobNativeAd(vendorConfig, null, appInstallAd, primaryViewOption);
                            ArrayList ads = new ArrayList<>();
                            ads.add(nativeAd);
                            onLoadSucceeded(ads);
                        }
                    }
                });
            }

            if (vendorConfig.hasCategory(2)) {
                AcbLog.info("Admob load categogy : link");
                adLoaderBuilder.a(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        AcbLog.debug(logTag, "onContentAdLoaded()");
                        if (contentAd == null) {
                            HashMap<String, Object> extra = new HashMap<>();
                            extra.put("admobError", "");
                            onLoadFailed(new AdResult(1,
                                    "Unknown, Request Success, But The contentAd is Null!, Return!", extra));
                            return;
                        }
                        // A content ad overwrites any app-install ad held in nativeAd, so clicks
                        // go to whichever ad arrived last.
                        nativeAd = new AdmobNativeAd(vendorConfig, contentAd, null, primaryViewOption);
                        ArrayList ads = new ArrayList<>();
                        ads.add(nativeAd);
                        onLoadSucceeded(ads);
                    }
                });
            }

            // The general listener and then the options are set on the same builder, and the
            // result of the chain is stored in adLoader.
            adLoader = adLoaderBuilder.a(new AdListener() {
                @Override
                public void onAdClosed() {
                    AcbLog.debug(logTag, "onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    AcbLog.debug(logTag, "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + error);
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("admobError", error);
                    // The extra carries the raw integer and the result carries the mapped code;
                    // for example, raw 1 gives result code 7 with the message "1".
                    onLoadFailed(new AdResult(mapErrorCode(error), Integer.valueOf(error).toString(), extra));

                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the application means the ad was clicked.
                    AcbLog.debug(logTag, "onAdLeftApplication(), The Ad Is Clicked.");
                    // A click before any ad has been delivered is ignored, because nativeAd is
                    // still null.
                    if (nativeAd != null) {
                        nativeAd.notifyClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    AcbLog.debug(logTag, "onAdOpened()");
                }
            }).a(nativeAdOptions).a();
        } catch (NullPointerException e) {
            onLoadFailed(new AdResult(6, "AdMob NullPointerException"));
            return;
        }

        AdRequest.Builder builder1 = new AdRequest.Builder();
        if (!TextUtils.isEmpty(vendorConfig.getKeyword())) {
            builder1.c(vendorConfig.getKeyword());
        }
        // Debug builds give the request builder the second placement id when it is present and
        // non-empty, and the fixed string otherwise.
        if (Logger.isDebugging()) {
            if (vendorConfig.getPlacementIds().length > 1 && !TextUtils.isEmpty(vendorConfig.getPlacementIds()[1])) {
                builder1.b(vendorConfig.getPlacementIds()[1]);
            } else {
                builder1.b("B3EEABB8EE11C2BE770B684D95219ECB");
            }
        }
        AdRequest request = builder1.a();

        // Reached only if the loader was built, because the catch above returns on failure.
        adLoader.a(request);
    }

    private int mapErrorCode(int error) {
        int ret;
        // Unlike the express adapter, code 1 maps to 7 rather than 6: 0 gives 6, 1 gives 7, 3
        // gives 3, and 5 gives 1.
        switch (error) {
            case 0:
                ret = 6;
                break;
            case 1:
                ret = 7;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            default:
                ret = 1;
        }
        return ret;
    }

}
