/*
 * Loads one myTarget interstitial for a placement and hands it to the base interstitial adapter as
 * an InterstitialAd2. load validates placement ids and vendor enablement synchronously. It then,
 * on the shared SDK handler, parses the first placement id as the slot, creates the interstitial
 * object, sets a listener and starts the request with a(). The interstitialAd field links the
 * request to the success callback, which passes the object to InterstitialAd2 and clears the
 * field. trackingKey links the request-timing event to whichever callback ends it.
 */
package net.vallara.ads.adadapter.MytargetInterstitialAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * Mytarget Interstitial Adapter
 */
public class MytargetInterstitialAdapter extends AcbInterstitialAdapter {

    private static final String TAG = MytargetInterstitialAdapter.class.getSimpleName();
    /**
     * Holds the object while a request is outstanding; null after a successful load hands it on.
     */
    private com.my.target.ads.a_2 interstitialAd;
    /**
     * 用于统计的key值
     */
    private String trackingKey;

    public MytargetInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    /**
     * Nothing to set up for this vendor; the result is always true.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    @Override
    public final void configure() {
        placement.setCacheConfig(3600, 0, 5);
    }

    @Override
    public final void load() {
        // Order matters: no placement id gives error 15, then a disabled vendor gives error 14,
        // and both return before anything is posted.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Mytarget Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (!AcbUtils.isVendorEnabled(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
                @Override
                public final void run() {

                    // Only the first id is parsed. For example, "12345" becomes slot 12345, while
                    // "abc" fails with error 15 before any object is created.
                    int slotId;
                    try {
                        slotId = Integer.parseInt(placement.placementIds[0]);
                    } catch (NumberFormatException e) {
                        notifyLoadFailed(AcbError.create(15));
                        return;
                    }
                    interstitialAd = new com.my.target.ads.a_2(slotId,context);
                    // While loading, only a() and a(String) act; b(), c() and d() stay empty until
                    // InterstitialAd2 assigns its own listener.
                    interstitialAd.c = new com.my.target.ads.a_2.a_3() {
                        @Override
                        public final void a() {
                            AcbCacheStore.endEvent(trackingKey);
                            if (interstitialAd == null) {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                notifyLoadFailed(AcbError.create(20));
                            } else {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, Mytarget!");
                                InterstitialAd2 intersititialAd = new InterstitialAd2(placement, interstitialAd);
                                final List staticAdList = new ArrayList<>();
                                staticAdList.add(intersititialAd);
                                // Cleared before notifying so the adapter no longer references the
                                // object now owned by InterstitialAd2.
                                interstitialAd = null;
                                notifyLoaded(staticAdList);
                            }
                        }

                        @Override
                        public final void a(final String reason) {
                            // The request event is ended for failures too; every reason maps to
                            // error 20 and is only logged.
                            AcbCacheStore.endEvent(trackingKey);
                            AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return! Reason + " + reason);
                            notifyLoadFailed(AcbError.create(20));
                        }

                        @Override
                        public final void b() {
                        }

                        @Override
                        public final void c() {
                        }

                        @Override
                        public final void d() {
                        }
                    };
                    // Started just before a() so that either callback can end this event.
                    trackingKey = AcbCacheStore.startEvent("adapter_request_async", "vendor", "MYTARGETINTERSTITIAL");
                    interstitialAd.a();
                }
            });
        }
    }

    @Override
    public final void pause() {
        super.pause();
    }
}
