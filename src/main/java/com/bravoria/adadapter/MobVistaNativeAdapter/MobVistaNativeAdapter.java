/*
 * Loads native ads from the MobVista SDK and wraps each returned campaign as a MobVistaNativeAd.
 * loadAd builds a handler from the first placement id and releases any earlier handler first. It
 * attaches a load listener that reports results or errors through the base class's notify methods,
 * and a tracking listener that only logs. destroy runs the base cleanup and then releases the
 * handler, so nativeHandler is the only SDK resource this class holds.
 */
package com.bravoria.adadapter.MobVistaNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AcbNativeAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdItem;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdapter extends AcbNativeAdapter {
    private String logTag = "HSLog.MobVistaNativeAdapter";

    private MvNativeHandler nativeHandler;

    public MobVistaNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    /**
     * Looks up the SDK's entry class by name so callers can skip this network when the library is
     * not packaged. A missing class yields false rather than an exception.
     */
    public static boolean isSdkAvailable() {
        boolean isSdkAvailable = false;
        try {
            Class.forName("com.mobvista.msdk.MobVistaSDK");
            isSdkAvailable = true;
        } catch (ClassNotFoundException e) {
        }
        return isSdkAvailable;
    }

    @Override
    public boolean checkAvailable() {
        return isSdkAvailable();
    }

    @Override
    public void loadAd() {
        // With no placement ids the load fails at once with code 12, and no SDK handler is
        // created.
        if (adConfig.getPlacementIds().length <= 0) {
            HSLog.error(logTag, "onLoad must have plamentId");

            notifyAdLoadFailed(new HSError(12, "Ad Ids is invalid"));
            return;
        }
        // Only the first placement id is used; any further ids are ignored.
        Map<String, Object> propertiesMap = MvNativeHandler.getNativeProperties(adConfig.getPlacementIds()[0]);
        // Asks the SDK for a single ad per request.
        propertiesMap.put("ad_num", 1);
        // Releasing the previous handler before replacing it means repeated loadAd calls do not
        // leave an older handler holding its listeners and resources.
        if (nativeHandler != null) {
            nativeHandler.release();
        }
        nativeHandler = new MvNativeHandler(propertiesMap, context);
        nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                HSLog.debug(logTag, "onAdLoaded");

                List<AdItem> resultADList = new ArrayList<>();
                // Every returned campaign becomes one AdItem, so an empty campaigns list still
                // reports success with an empty list.
                for (Campaign campaign : campaigns) {
                    MobVistaNativeAd mvNativeAd = new MobVistaNativeAd(adConfig, context, campaign);
                    resultADList.add(mvNativeAd);
                }

                // onLoadFinished is called before notifyAdLoaded, the same order the other
                // adapters here use.
                onLoadFinished();
                notifyAdLoaded(resultADList);
            }

            @Override
            public void onAdLoadError(String message) {
                HSLog.error(logTag, "onAdLoadError " + message);

                // SDK errors are reported with the generic code 1 and the SDK's message text.
                notifyAdLoadFailed(new HSError(1, message));
            }

            @Override
            public void onAdClick(Campaign campaign) {
                HSLog.debug(logTag, "onAdClick");
            }

            @Override
            public void onAdFramesLoaded(List<Frame> frameList) {
                HSLog.debug(logTag, "onAdFramesLoaded");
            }

            @Override
            public void onLoggingImpression(int i) {
                HSLog.debug(logTag, "onLoggingImpression " + i);
            }
        });
        // These tracking callbacks only log or do nothing; none of them changes the adapter's
        // state.
        nativeHandler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
            @Override
            public void onShowFailed(Campaign campaign, String message) {
                HSLog.error(logTag, "onShowFailed " + message);
            }

            @Override
            public void onShowSuccessed(Campaign campaign) {
                HSLog.debug(logTag, "onShowSuccessed");
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                //不处理
            }

            @Override
            public void onDowloadStart(Campaign campaign) {
                //不处理
            }

            @Override
            public void onDowloadFinish(Campaign campaign) {
                //不处理
            }

            @Override
            public void onInstallFinish(Campaign campaign) {
                //不处理
            }
        });
        nativeHandler.load();
    }

    @Override
    public void destroy() {
        // The base cleanup runs first and the handler is released after it; the field keeps its
        // reference afterwards.
        super.destroy();

        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }
}
