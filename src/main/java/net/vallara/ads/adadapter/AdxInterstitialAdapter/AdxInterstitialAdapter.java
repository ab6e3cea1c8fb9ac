/*
 * Serves Adx interstitials by inheriting all loading from DfpInterstitialAdapter; only the SDK
 * hooks and placement defaults are set here. Presence checking defers to the DFP parent, while
 * start-up and readiness go through the shared GoogleCommon state.
 */
package net.vallara.ads.adadapter.AdxInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;
import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class AdxInterstitialAdapter extends DfpInterstitialAdapter {

    public AdxInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    public static boolean initSDK(Context context) {
        return DfpInterstitialAdapter.initSDK(context);
    }

    public static void initializeSDK(Application application, Runnable callbackWhenInitializeFinish) {
       GoogleCommon.initSdk(application, callbackWhenInitializeFinish, AcbSdkConfig.AcbSdkConfigHolder.getInstance().initConfig);
    }

    @Override
    protected final boolean isSdkReady() {
        return  GoogleCommon.isInitialized();
    }

    @Override
    public final void configureTimeouts() {
        // Overrides the parent's configureTimeouts with the defaults 3600, 100 and 5.
        this.placement.applyDefaults(3600, 100, 5);
    }
}
