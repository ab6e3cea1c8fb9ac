/*
 * Loads one AdMob AdView, sized from the express vendor config, and returns it wrapped in an
 * AdmobExpressAd. initSDK is a static setup step. load checks the placement ids and then posts all
 * view and request work to the main looper through mainHandler. The view's listener reports back
 * through onLoadFailed or onLoadSucceeded. The adView field is shared by load, the loaded callback
 * and release; once it has been cleared, a late success is reported as a cancel.
 */
package com.bravoria.adadapter.AdmobExpressAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravoria.adadapter.AcbExpressAdapter;
import com.bravoria.adadapter.AcbExpressVendorConfig;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.commonutils.utils.AcbLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tormerio.base.config.ConfigReader;
import com.tormerio.base.util.AdResult;
import com.tormerio.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdmobExpressAdapter extends AcbExpressAdapter {

    private AdView adView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns false on API levels below 14 without reading config. Otherwise it returns true
     * whether or not an app id is configured.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.debug("Failed to Create Ad, The Android version wasn't supported! Admob support version is 14");
            return false;
        }
        // The app id comes from the adAdapter.admobexpress.appid config path, with an empty
        // default, and is used only when non-empty.
        String appId = ConfigReader.getString("", new String[]{"adAdapter", "admobexpress", "appid"});
        if (!TextUtils.isEmpty(appId)) {
            MobileAds.a(context, appId);
            AcbLog.info(AdmobExpressAdapter.class.getName(), "MobileAds initialize");
        }
        return true;
    }


    public AdmobExpressAdapter(Context context, AdConfig vendorConfig) {
        super(context, vendorConfig);
    }

    @Override
    public void configure() {
        // Cache parameters are passed in the order 3600, 200, 5; the native adapter passes 100 as
        // the middle value.
        vendorConfig.setCacheParams(3600, 200, 5);
    }

    @Override
    public void load() {

        // Checked before posting so that a config with no placement ids fails at once with code
        // 12, instead of failing on the main thread at index 0.
        if (vendorConfig.getPlacementIds().length <= 0) {
            AcbLog.debug("AdxExpress Adapter onLoad() must have plamentId");
            onLoadFailed(new AdResult(12, "App id not set"));
            return;
        }

        // The view is built and loaded on the main looper because AdView is a View, so load
        // returns before the request starts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adView = new AdView(context);
                adView.setAdUnitId(vendorConfig.getPlacementIds()[0]);

                // The cast matches the type that validateConfig checks for; any other config type
                // would throw ClassCastException here.
                AcbExpressVendorConfig config = (AcbExpressVendorConfig) vendorConfig;
                adView.setAdSize(new AdSize(config.getExpressSize().getWidth(), config.getExpressSize().getHeight()));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                        // The result holds the mapped code and the message holds the raw AdMob
                        // code; for example, raw 0 is reported as 6 with "AdmobSdk Load Fail : 0".
                        onLoadFailed(new AdResult(mapErrorCode(error), "AdmobSdk Load Fail : " + error));
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Success is posted again so that the adView check runs after any release
                        // task already queued on the same handler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adView != null) {
                                    List ads = new ArrayList<>();
                                    AdmobExpressAd ad = new AdmobExpressAd(vendorConfig, adView);
                                    ads.add(ad);
                                    // Clearing the field hands the view to the AdmobExpressAd, so
                                    // a later release does not tear down a view the ad now holds.
                                    adView = null;
                                    onLoadSucceeded(ads);
                                } else {
                                    // adView is null here when release or an earlier success has
                                    // already cleared it, so the load is reported as cancelled
                                    // with code 1.
                                    onLoadFailed(new AdResult(1, "AdxSdk Load Fail : Cancel"));
                                }
                            }
                        });
                    }
                });

                AdRequest.Builder builder = new AdRequest.Builder();

                if (!TextUtils.isEmpty(vendorConfig.getKeyword())) {
                    builder.c(vendorConfig.getKeyword());
                }

                // Only in debug builds, and only when a non-empty second placement id exists, is
                // that id added to the request builder along with the fixed string.
                if (Logger.isDebugging() && vendorConfig.getPlacementIds().length > 1) {
                    String id = vendorConfig.getPlacementIds()[1];
                    if (!TextUtils.isEmpty(id)) {
                        builder.b("B3EEABB8EE11C2BE770B684D95219ECB").b(id);
                    }
                }

                // Both Exception and Error are caught, so a throw from loadAd becomes a code 6
                // failure instead of escaping the posted task.
                try {
                    adView.loadAd(builder.a());
                } catch (Exception error) {
                    onLoadFailed(new AdResult(6, error.toString()));
                } catch (Error error) {
                    onLoadFailed(new AdResult(6, error.toString()));
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Teardown is posted like load, so it runs after a load task already queued. Removing the
        // listener stops further callbacks from reaching this adapter.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adView!= null) {
                    adView.c();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }

    // Maps the AdMob error code to the adapter's result code.
    private static int mapErrorCode(int error) {
        int ret;
        // Codes 0 and 1 both map to 6, and 2 and 3 pass through unchanged. Any other code, such as
        // 4, becomes 1.
        switch (error) {
            case 0:
            case 1:
                ret = 6;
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
