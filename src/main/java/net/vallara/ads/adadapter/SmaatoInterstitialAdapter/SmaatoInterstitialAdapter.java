/*
 * Bridges interstitial placements to the shared SmaatoInterstitialManager singleton. Each adapter
 * registers as a listener for the single ad key and asks the manager to request an ad when load
 * runs. It creates SmaatoInterstitialWrapper views, which attach to the manager under the same
 * key. Preloading is allowed only while the manager's initialized flag is set.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class SmaatoInterstitialAdapter extends AcbInterstitialAdapter implements AcbAdapter.AcbAdapterListener {
    public SmaatoInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    public static boolean initSDK(Context context) {
        // Requires API level 16, two above the banner adapter's 14; on API 15, for example, this
        // returns false.
        if (Build.VERSION.SDK_INT < 16) {
            AcbLog.warn("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
            return false;
        } else {
            return true;
        }
    }

    public static void initializeSDK(Application application, Runnable initCompletedCallback) {
        // On unsupported devices the completion callback still runs, so callers waiting on it are
        // not left waiting; a null callback is skipped.
        if (!initSDK(application)) {
            if (initCompletedCallback != null) {
                initCompletedCallback.run();
            }
        } else {
            // Passes the shared SDK handler and a new Handler bound to the calling thread's
            // looper; new Handler() throws if that thread has no Looper.
            SmaatoInterstitialManager.getInstance().init(application, AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler, new Handler(), initCompletedCallback);
        }
    }
    @Override
    public AcbPlacement getPlacement() {
        return placement;
    }

    @Override
    public AcbAdapter.AcbAdapterView createAdapterView(AcbPlacement acbPlacement) {
        return new SmaatoInterstitialWrapper(acbPlacement);
    }

    @Override
    protected boolean isPreloadable() {
        return SmaatoInterstitialManager.getInstance().initialized;
    }

    @Override
    public void configure() {
        placement.setCacheLimits(240, 4, 1);
    }

    @Override
    public void load() {
        // Only the first id is checked; an empty one fails with code 15 without contacting the
        // manager.
        if (TextUtils.isEmpty(placement.ids[0])) {
            notifyFailed(AcbError.create(15));
        } else {
            SmaatoInterstitialManager.getInstance().requestAd(SmaatoInterstitialManager.adKey, this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters this adapter as a listener for the shared key after the base class has run
        // its own destroy.
        SmaatoInterstitialManager.getInstance().removeListener(SmaatoInterstitialManager.adKey, this);
    }
}
