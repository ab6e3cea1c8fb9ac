/*
 * Loads one myTarget native ad for a placement and hands it to the base adapter as a NativeAd.
 * load rejects a missing placement id or a disabled vendor at once. On the shared SDK handler it
 * parses the first id as the slot, creates the native ad object with a listener and starts the
 * request with a(). The nativeAd field carries the object to the success callback, which wraps it
 * and clears the field. trackingKey times the request from start to callback.
 */
package net.vallara.ads.adadapter.MytargetNativeAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * Mytarget Native Adapter
 */
public class MytargetNativeAdapter extends AcbBannerAdapter {

    private static final String TAG = MytargetNativeAdapter.class.getSimpleName();
    /**
     * Holds the object while a request is outstanding; null once a successful load hands it to
     * NativeAd.
     */
    private com.my.target.nativeads.a_2 nativeAd;
    /**
     * 用于统计的key值
     */
    private String trackingKey;

    public MytargetNativeAdapter(Context context, AcbPlacement placement) {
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
        // No placement id gives error 15 and a disabled vendor gives error 14, both before any
        // work is posted.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Mytarget Native Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (!AcbUtils.isVendorEnabled(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
                @Override
                public final void run() {

                    // Only the first id is used as the slot. A non-numeric value such as "abc"
                    // fails with error 15 and no object is created.
                    int slotId;
                    try {
                        slotId = Integer.parseInt(placement.placementIds[0]);
                    } catch (NumberFormatException e) {
                        notifyLoadFailed(AcbError.create(15));
                        return;
                    }
                    nativeAd = new com.my.target.nativeads.a_2(slotId,context);
                    // During loading, a(String) reports failure and a() success; b() and c() stay
                    // empty because NativeAd later assigns its own listener.
                    nativeAd.c = new com.my.target.nativeads.a_2.a_3() {
                        @Override
                        public final void a(final String reason) {
                            AcbCacheStore.endEvent(trackingKey);
                            AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return! Reason + " + reason);
                            // Any failure reason becomes error 20; the reason is only logged.
                            notifyLoadFailed(AcbError.create(20));
                        }

                        @Override
                        public final void a() {
                            AcbCacheStore.endEvent(trackingKey);
                            if (nativeAd == null) {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                notifyLoadFailed(AcbError.create(20));
                            } else {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, Mytarget!");
                                NativeAd nativeAd_ = new NativeAd(placement, nativeAd);
                                final List staticAdList = new ArrayList<>();
                                staticAdList.add(nativeAd_);
                                // Cleared before notifying so only the NativeAd keeps the loaded
                                // object.
                                nativeAd = null;
                                notifyLoaded(staticAdList);
                            }
                        }

                        @Override
                        public final void b() {
                        }

                        @Override
                        public final void c() {
                        }
                    };
                    // Started right before a() so whichever callback fires can end this event.
                    trackingKey = AcbCacheStore.startEvent("adapter_request_async", "vendor", "MYTARGETNATIVE");
                    nativeAd.a();
                }
            });
        }
    }


}
