/*
 * Wraps StartApp native ads behind the NativeAd base class. The constructor initialises the
 * StartApp SDK with the developer and app ids and creates one loader that is kept for the object's
 * life. loadAd uses the same controller check, requesting state and 60-second timeout as the other
 * vendors, then asks for a single ad without bitmap download. A success callback still fails the
 * load when the ad list is empty; otherwise the first entry is kept for the getters. Tracking
 * sends an impression at once and reports clicks through a click listener on the view.
 */
package com.tormerio.nativeads.base.startapp;

import android.content.Context;
import android.view.View;

import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.List;

public class StartappNativeAd extends NativeAd {
    /**
     * Holds the first ad from the loader's list after a successful load; null before that, so
     * getters return empty strings.
     */
    private NativeAdDetails nativeAdDetails;
    private StartAppNativeAd startAppNativeAd;

    /**
     * Checks for the StartApp SDK by loading its Ad class by name, returning false when it is
     * absent.
     */
    public static boolean isSupported() {
        try {
            Class.forName("com.startapp.android.publish.Ad");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public StartappNativeAd(Context context, String devId, String appId, long expirationInterval, float ecpm,
                            String adIdParent, NativeAdController controller, HSNativeAd.PreCacheOption preCacheOption) {
        super(context, expirationInterval, ecpm, adIdParent, controller, preCacheOption);
        // The SDK is initialised on every construction, before the loader is created from the same
        // context.
        StartAppSDK.init(context, devId, appId, false);
        startAppNativeAd = new StartAppNativeAd(context);
    }

    @Override
    public boolean loadAd() {
        HSLog.i("HSLog.StartappNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        if (!controller.canLoadAdNow()) {
            return false;
        }
        state = HSNativeAd.State.AD_REQUESTING;
        // 102 is the request timeout message, fired after 60 seconds
        handler.sendEmptyMessageDelayed(102, 60000L);
        HSLog.i("HSLog.StartappNativeAd", "loadAd(), handler.sendEmptyMessageDelayed(REQUEST_TIMEOUT, 60000 milliSec");

        // Requests exactly one ad and turns off automatic bitmap download, since the getters only
        // hand out image URLs.
        startAppNativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(false)
                .setPrimaryImageSize(4), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad arg0) {
                if (state != HSNativeAd.State.AD_REQUESTING) {
                    return;
                }
                HSLog.i("HSLog.StartappNativeAd", "onReceiveAd()");
                handler.removeMessages(102);
                // The state is set ready first and is replaced by AD_ERROR below when the loader
                // returned no ads.
                state = HSNativeAd.State.AD_READY;
                if (startAppNativeAd.getNativeAds() == null || startAppNativeAd.getNativeAds().size() == 0) {
                    state = HSNativeAd.State.AD_ERROR;
                    String containErrorLog = "getNativeAds() == null || startAppNativeAd.getNativeAds().size() == 0";
                    // An empty result becomes an error with code -1 and a text naming the
                    // empty-list condition.
                    adError = new HSError(-1, containErrorLog);
                    handler.sendEmptyMessage(REQUEST_FAILED);
                } else {
                    // Only the first ad is used; with setAdsNumber(1) the list is expected to hold
                    // one entry.
                    nativeAdDetails = startAppNativeAd.getNativeAds().get(0);
                    handler.sendEmptyMessage(PREPARE_AD_COMPLETED);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad arg0) {
                HSLog.i("HSLog.StartappNativeAd", "onFailedToReceiveAd(), state = " + state);
                if (state != HSNativeAd.State.AD_REQUESTING) {
                    return;
                }
                handler.removeMessages(102);
                state = HSNativeAd.State.AD_ERROR;
                // A null SDK message is replaced with fixed text, so the HSError always carries a
                // message.
                String containErrorLog = arg0.getErrorMessage() == null ? "arg0.getErrorMessage() == null" : arg0.getErrorMessage();
                adError = new HSError(-1, containErrorLog);
                handler.sendEmptyMessage(REQUEST_FAILED);
            }
        });
        controller.recordLoadingAd();
        return true;
    }

    @Override
    public HSNativeAd.AdVendor getVendor() {
        return HSNativeAd.AdVendor.STARTAPP;
    }

    @Override
    public String getBody() {
        return nativeAdDetails == null ? "" : nativeAdDetails.getDescription();
    }

    @Override
    public String getTitle() {
        return nativeAdDetails == null ? "" : nativeAdDetails.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        // The icon URL is taken from the ad's secondary image.
        return nativeAdDetails == null ? "" : nativeAdDetails.getSecondaryImageUrl();
    }

    @Override
    public String getImageUrl() {
        return nativeAdDetails == null ? "" : nativeAdDetails.getImageUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        // The campaign action is turned into text with toString; a null action or missing ad gives
        // an empty string.
        return nativeAdDetails == null ? "" : (nativeAdDetails.getCampaignAction() == null ? "" : nativeAdDetails.getCampaignAction().toString());
    }

    @Override
    protected void startTracking(View view) {
        startTracking(view, null);
    }

    @Override
    protected void startTracking(View view, List<View> clickableViews) {
        // This method has no started flag: each call sends another impression and installs a new
        // click listener.
        if (nativeAdDetails != null) {
            nativeAdDetails.sendImpression(context);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before an ad is loaded are dropped; otherwise the click is sent to
                // StartApp before the base-class callback runs.
                if (nativeAdDetails != null) {
                    nativeAdDetails.sendClick(context);
                    onNativeAdClicked();
                }
            }
        });
    }

    /**
     * Does nothing, so the click listener set in startTracking stays on the view.
     */
    @Override
    protected void stopTracking(View view) {

    }

}
