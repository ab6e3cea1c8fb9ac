/*
 * Loads a native ad through the Google Mobile Ads SDK and reports results to the base adapter.
 * load() builds an options object and a loader builder from the first placement ID, registers one
 * load callback for each configured category (1 and 2) that wraps the delivered ad in
 * AdmobNativeAd, attaches a general listener for failures and clicks, then sends a request.
 * currentAd is shared between the load callbacks and the click callback. loadCount counts
 * successes over the adapter's lifetime, so a second delivery is logged as an analytics event.
 */
package com.bravoria.adadapter.AdmobAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.common.util.AppLog;
import com.tormerio.common.util.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Admob自定义广告适配器
 */
public class AdmobNativeAdapter extends AcbNativeAdapter {
	private String logTag = "HSLog.AdmobNativeAdapter";

	private com.google.android.gms.ads.b_2 adLoader;
	/**
	 * Never reset, so it counts successful deliveries across every load() on this adapter
	 * instance; any value above 1 triggers the LoadedAdTwice event.
	 */
	private int loadCount = 0;
	/**
	 * Holds the most recently delivered ad so the click callback can forward clicks to it; it
	 * stays null until a load succeeds.
	 */
	private AdmobNativeAd currentAd;

	// 将Admob错误码转换为ErrorInfo错误码
	private int convertErrorCode(int admobErrorCode) {
		int acbErrorCode;
		switch (admobErrorCode) {
		case 0:
			acbErrorCode = 6;
			break;
		case 1:
			acbErrorCode = 7;
			break;
		case 2:
			acbErrorCode = 2;
			break;
		case 3:
			acbErrorCode = 3;
			break;
		default:
			acbErrorCode = 1;
			break;
		}

		return acbErrorCode;
	}

	public AdmobNativeAdapter(Context context, AdConfig providerFactory) {
		super(context, providerFactory);
	}

	@Override
	public boolean isAvailable() {
		try {
			// Returns false when the SDK class is missing; this class check runs before the
			// process check.
			Class.forName("com.google.android.gms.ads.b");
		} catch (ClassNotFoundException ex) {
			return false;
		}

        // Even with the SDK present, the adapter is usable only in the main process; elsewhere the
        // reason NotOnMainProcess is logged and false is returned.
        boolean isOnMainProcess = isMainProcess(context);
        if (!isOnMainProcess) {
            String errMsg = "NotOnMainProcess";
			logFailReason(errMsg);
            return false;
        }

        return true;
	}

	@Override
	public void load() {
        // An empty ID list fails with code 12 and logs idsNotSet before any SDK object is created.
        if (adConfig.getPlacementIds().length <= 0) {
            AppLog.error(logTag, "onLoad must have plamentId");
            logFailReason("idsNotSet");
            notifyLoadFailed(new ErrorInfo(12, "Ad Ids is invalid"));
            return;
        }

		com.google.android.gms.ads.formats.b_2.a_2 optionsBuilder = new com.google.android.gms.ads.formats.b_2.a_2();
        com.google.android.gms.ads.formats.b_2 options = optionsBuilder.a(true).b(false).a(2).a();

        try {
            com.google.android.gms.ads.b_2.a_2 admobLoaderBuilder = new com.google.android.gms.ads.b_2.a_2(context, adConfig.getPlacementIds()[0]);

            // app
            if (adConfig.hasCategory(1)) {
                AppLog.info("Admob load categogy : app");
                admobLoaderBuilder.a(new com.google.android.gms.ads.formats.c.a_2() {
                    @Override
                    public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.c appInstallAd) {
                        AppLog.debug(logTag, "onAppInstallAdLoaded()");

                        // A null ad from a success callback is reported as failure code 1 with an
                        // empty admobError entry, and loadCount is not incremented.
                        if (appInstallAd == null) {
                            HashMap<String, Object> errMap = new HashMap<>();
                            errMap.put("admobError", "");
                            notifyLoadFailed(new ErrorInfo(1, "Unknown, Request Success, But The appInstallAd is Null!, Return!", errMap));
                            return;
                        }

                        // The new wrapper replaces currentAd, so later clicks go to the latest ad;
                        // loadCount is bumped before success is reported.
                        onLoadFinished();
                        currentAd = new AdmobNativeAd(adConfig, null, appInstallAd);
                        ArrayList ads = new ArrayList<>();
                        ads.add(currentAd);
                        loadCount++;
                        if (loadCount > 1) {
                            Analytics.logEvent("AcbAdNative_AdMob_LoadedAdTwice");
                        }
                        notifyLoadSucceeded(ads);
                    }
                });
            }

            // link
            if (adConfig.hasCategory(2)) {
                AppLog.info("Admob load categogy : link");
                admobLoaderBuilder.a(new com.google.android.gms.ads.formats.d.a_2() {
                    @Override
                    public void onContentAdLoaded(com.google.android.gms.ads.formats.d contentAd) {
                        AppLog.debug(logTag, "onContentAdLoaded()");

                        if (contentAd == null) {
                            HashMap<String, Object> errMap = new HashMap<>();
                            errMap.put("admobError", "");
                            notifyLoadFailed(new ErrorInfo(1, "Unknown, Request Success, But The contentAd is Null!, Return!", errMap));
                            return;
                        }

                        // Follows the same path as the app-install callback, with the content ad
                        // passed as the second constructor argument instead of the third.
                        onLoadFinished();
                        currentAd = new AdmobNativeAd(adConfig, contentAd, null);
                        ArrayList ads = new ArrayList<>();
                        ads.add(currentAd);
                        loadCount++;
                        if (loadCount > 1) {
                            Analytics.logEvent("AcbAdNative_AdMob_LoadedAdTwice");
                        }
                        notifyLoadSucceeded(ads);
                    }
                });
            }

            // The general listener and options are set last and the built loader is stored in
            // adLoader; the request itself is sent only further down, after the debug request
            // setup.
            adLoader = admobLoaderBuilder.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void onAdClosed() {
                    AppLog.debug(logTag, "onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppLog.debug(logTag, "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + errorCode);

                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("admobError", errorCode);
                    // The raw SDK code is kept both as the message text and under admobError,
                    // while the converted code goes into ErrorInfo; for example, SDK code 0 yields
                    // ErrorInfo(6, "0", ...).
                    notifyLoadFailed(new ErrorInfo(convertErrorCode(errorCode), Integer.valueOf(errorCode).toString(), errMap));
                }

                @Override
                public void onAdLeftApplication() {
                    AppLog.debug(logTag, "onAdLeftApplication(), The Ad Is Clicked.");
                    // Clicks are forwarded only to the most recent ad; before any success
                    // currentAd is null and the event is only logged.
                    if (null != currentAd) {
                        currentAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    AppLog.debug(logTag, "onAdOpened()");
                }
            }).a(options).a();
        } catch (NullPointerException e) {
            // A NullPointerException while building the loader ends the load with code 6 and
            // reason NullPointerException, and onLoadStarted is never reached.
            logFailReason("NullPointerException");
            notifyLoadFailed(new ErrorInfo(6, "AdMob NullPointerException"));
            return;
        }

        com.google.android.gms.ads.c.a_2 builder = new com.google.android.gms.ads.c.a_2();

        // 如果是测试环境，添加测试device id
        if (AppLog.isDebugging()) {
            // Only in debug builds: a non-empty second placement ID is handed to the request
            // builder, otherwise the class constant is; release builds add neither.
            if (adConfig.getPlacementIds().length > 1 && !TextUtils.isEmpty(adConfig.getPlacementIds()[1])) {
                builder.b(adConfig.getPlacementIds()[1]);
            } else {
                builder.b(com.google.android.gms.ads.c.a);
            }
        }

		// The request is sent only after every callback is attached, and onLoadStarted follows the
		// send; none of the early-return paths above reach it.
		adLoader.a(builder.a());

        onLoadStarted();
	}
}
