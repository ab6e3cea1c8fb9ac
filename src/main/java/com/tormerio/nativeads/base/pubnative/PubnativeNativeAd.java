/*
 * Wraps a Pubnative native ad request behind the NativeAd base class. loadAd asks the controller
 * for permission, marks the ad as requesting, arms a 60-second timeout on the shared handler and
 * starts an asynchronous NATIVE request. The listener reports an outcome only while the state is
 * still AD_REQUESTING. It cancels the timeout and posts a completion or failure message to the
 * handler. The text getters read the received ad model and return empty strings until one arrives,
 * and tracking is handed to that model, with a flag making start and stop alternate.
 */
package com.tormerio.nativeads.base.pubnative;

import android.content.Context;
import android.view.View;

import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.NativeAd;
import com.tormerio.nativeads.base.NativeAdController;
import com.tormerio.nativeads.base.api.HSNativeAd;

import java.util.List;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubnativeNativeAd extends NativeAd {

    /**
     * Created with the object; the constructor adds the app_token parameter, and every loadAd
     * reuses this same request.
     */
    private PubnativeRequest request = new PubnativeRequest();
    private PubnativeAdModel adModel;
    /**
     * True from a successful startTracking until stopTracking, so listeners are not registered
     * twice on the model.
     */
    private boolean startedTracking;

    /**
     * Checks for the Pubnative library by loading its request class by name, returning false
     * instead of throwing when it is absent.
     */
    public static boolean isSupported() {
        try {
            Class.forName("net.pubnative.library.request.PubnativeRequest");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public PubnativeNativeAd(Context context, String appToken, long expirationInterval, float ecpm,
                             String adIdParent, NativeAdController controller, HSNativeAd.PreCacheOption preCacheOption) {
        super(context, expirationInterval, ecpm, adIdParent, controller, preCacheOption);
        request.setParameter("app_token", appToken);
    }

    @Override
    public boolean loadAd() {
        HSLog.i("HSLog.PubnativeNativeAd", "loadAd(), controller.canLoadAdNow() = " + controller.canLoadAdNow());
        // When the controller refuses, nothing changes: no state update, no timeout and no
        // recordLoadingAd.
        if (!controller.canLoadAdNow()) {
            return false;
        }
        state = HSNativeAd.State.AD_REQUESTING;
        // 102 is the request timeout message, fired after 60 seconds
        handler.sendEmptyMessageDelayed(102, 60000L);
        request.start(context, PubnativeRequest.Endpoint.NATIVE, new PubnativeRequest.Listener() {
            @Override
            public void onRequestSuccess(PubnativeAdModel ad) {
                // A callback that arrives after the state has left AD_REQUESTING is ignored, so
                // only the first outcome is reported.
                if (state != HSNativeAd.State.AD_REQUESTING) {
                    return;
                }
                // The model is stored before the state turns ready and the message is posted, so
                // getters already see it when the handler runs.
                adModel = ad;
                handler.removeMessages(102);
                state = HSNativeAd.State.AD_READY;
                handler.sendEmptyMessage(PREPARE_AD_COMPLETED);
            }

            @Override
            public void onRequestFail(Exception ex) {
                if (state != HSNativeAd.State.AD_REQUESTING) {
                    return;
                }
                handler.removeMessages(102);
                state = HSNativeAd.State.AD_ERROR;
                // Every request failure is reported as NO_FILL, whatever the exception.
                adError = HSError.NO_FILL;
                handler.sendEmptyMessage(REQUEST_FAILED);
            }
        });
        // Counted as soon as the request has been started, before any result has arrived.
        controller.recordLoadingAd();
        return true;
    }

    @Override
    public HSNativeAd.AdVendor getVendor() {
        return HSNativeAd.AdVendor.PUBNATIVE;
    }

    @Override
    public String getBody() {
        // Getters return an empty string while no ad has been received.
        return adModel == null ? "" : adModel.getDescription();
    }

    @Override
    public String getTitle() {
        return adModel == null ? "" : adModel.getTitle();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return adModel == null ? "" : adModel.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return adModel == null ? "" : adModel.getBannerUrl();
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return adModel == null ? "" : adModel.getCtaText();
    }

    @Override
    protected void startTracking(View view) {
        startTracking(view, null);
    }

    @Override
    protected void startTracking(View view, List<View> clickableViews) {
        HSLog.i("HSLog.PubnativeNativeAd", "startTracking(), view = " + view);
        if (startedTracking) {
            return;
        }
        // Without a loaded ad this returns with startedTracking still false, so a later call can
        // register.
        if (adModel == null) {
            return;
        }
        // The model's listener forwards confirmed impressions and clicks to the base-class
        // callbacks.
        adModel.startTracking(view, new PubnativeAdModel.Listener() {
            @Override
            public void onAdImpressionConfirmed(PubnativeAdModel pubnativeAdModel) {
                HSLog.i("HSLog.PubnativeNativeAd", "onAdImpressionConfirmed");
                onNativeAdImpressedOnView();
            }

            @Override
            public void onAdClick(PubnativeAdModel pubnativeAdModel) {
                HSLog.i("HSLog.PubnativeNativeAd", "onAdClick");
                onNativeAdClicked();
            }
        });
        startedTracking = true;
    }

    @Override
    public void stopTracking(View view) {
        // Only tracking that was started is stopped; clearing the flag lets startTracking register
        // again.
        if (!startedTracking) {
            return;
        }
        if (adModel == null) {
            return;
        }
        adModel.stopTracking();
        startedTracking = false;
    }

}
