/*
 * Loads one myTarget banner for a placement and hands it to the base express adapter as a
 * BannerAd. load validates the placement synchronously and then posts the real work to the shared
 * SDK handler. There, the configured size is mapped to a 320x50 or 300x250 slot and the view is
 * set up from the first placement id. A listener is attached and the request is started. The
 * bannerView field carries the view from load to the listener's success callback, which moves it
 * into a BannerAd and clears the field. trackingKey carries the request-timing event from its
 * start to whichever callback ends it.
 */
package net.vallara.ads.adadapter.MytargetBannerAdapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.my.target.ads.MyTargetView;
import com.my.target.ads.MyTargetView$1;
import com.my.target.av;
import com.my.target.cd;
import com.my.target.z;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * Mytarget 的 banner adapter 实现
 */
public class MytargetBannerAdapter extends AcbExpressAdapter {
    private static final String TAG = MytargetBannerAdapter.class.getSimpleName();
    /**
     * Holds the view while a request is in flight; set to null once a successful load hands it to
     * BannerAd.
     */
    private MyTargetView bannerView;
    /**
     * 用于统计的key值
     */
    private String trackingKey;

    public MytargetBannerAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }


    /**
     * Nothing to set up for this vendor; the result is always true.
     */
    public static boolean initSDK(Context context) {
        return true;
    }

    @Override
    protected final boolean isAvailable() {
        return true;
    }

    @Override
    public final void configure() {
        placement.setCacheConfig(3600, 0, 5);
    }

    @Override
    public final void load() {
        // Checks run in order and both fail before anything is posted: no placement id gives error
        // 15, a disabled vendor gives error 14, and no view is created in either case.
        if (placement.placementIds.length <= 0) {
            AcbLog.error("Mytarget Banner Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (!AcbUtils.isVendorEnabled(context, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            // View creation, configuration and the request all happen inside this runnable on the
            // SDK handler, not on the thread that called load.
            AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
                @Override
                public final void run() {
                    AcbPlacement.Size size = placement.getSize();
                    bannerView = new MyTargetView(context);
                    AcbLog.debug(TAG, "onAdLoaded(), getWidth" + size.width + "\n getHeight" + size.height);
                    int adSize_ = 0; //banner 的尺寸：0 表示 320x50，1 表示 300x250
                    // Only the two exact sizes pass. For example, 300x250 selects 1, 320x50
                    // selects 0, and 728x90 or 320x100 fails with error 16 before any slot setup.
                    if (size.width == 300 && size.height == 250) {
                        adSize_ = 1;
                    } else if (size.width == 320 && size.height == 50) {
                        adSize_ = 0;
                    } else {
                        notifyLoadFailed(AcbError.create(16));
                        return;
                    }

                    // Times the slot setup as an "adapter_init" event; the finally block ends it
                    // on success and also when parsing fails.
                    String key = AcbCacheStore.startEvent("adapter_init", "vendor", "MYTARGETBANNER");
                    try {
                        MyTargetView targetView = bannerView;
                        // Only the first placement id is used. A non-numeric id such as "abc"
                        // throws NumberFormatException and fails with error 15, the same code as a
                        // missing id.
                        int slotId = Integer.parseInt(placement.placementIds[0]);
                        // The view's a field is filled only while it is still null. The size
                        // string follows adSize_: 1 gives "standard_300x250", and anything else
                        // gives "standard_320x50".
                        if (targetView.a == null) {
                            targetView.a = z.a(slotId, adSize_ == 1 ? "standard_300x250" : "standard_320x50");
                            targetView.a.e = targetView.d;
                            targetView.a.d = targetView.e;
                            targetView.a.f = false;
                        }
                    } catch (NumberFormatException e) {
                        notifyLoadFailed(AcbError.create(15));
                        return;
                    } finally {
                        AcbCacheStore.endEvent(key);
                    }
                    // Full parent width, content height and pinned to the parent's bottom when the
                    // view is placed in a RelativeLayout.
                    RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bannerView.setLayoutParams(layParams);

                    // During loading only the outcome callbacks matter: a() turns the view into a
                    // BannerAd, a(String) reports error 20, and b() is ignored.
                    bannerView.setListener(new MyTargetView.a_2() {
                        @Override
                        public final void a() {
                            // Ends the request event started just before the request, pairing it
                            // with the latest trackingKey.
                            AcbCacheStore.endEvent(trackingKey);
                            if (bannerView == null) {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                                notifyLoadFailed(AcbError.create(20));
                            } else {
                                AcbLog.debug(TAG, "onAdLoaded(), Load Success, Mytarget!");
                                BannerAd bannerAd = new BannerAd(placement, bannerView);
                                final List staticAdList = new ArrayList<>();
                                staticAdList.add(bannerAd);
                                // Cleared before notifying, so this adapter drops its reference
                                // and the BannerAd becomes the view's only owner here and the one
                                // that releases it.
                                bannerView = null;
                                notifyLoaded(staticAdList);
                            }
                        }

                        @Override
                        public final void a(final String reason) {
                            // Every failure maps to error 20; the reason string is only logged.
                            AcbCacheStore.endEvent(trackingKey);
                            AcbLog.debug(TAG, "onAdLoaded(), Load Success, But The ad is Null, Return! Reason + " + reason);
                            notifyLoadFailed(AcbError.create(20));
                        }

                        @Override
                        public final void b() {
                        }
                    });
                    // Started after the listener is attached and right before the request, so
                    // either callback can end it.
                    trackingKey = AcbCacheStore.startEvent("adapter_request_async", "vendor", "MYTARGETBANNER");
                    MyTargetView loadingView = bannerView;
                    // The request is sent only when the slot setup above left the view's a field
                    // non-null.
                    if (loadingView.a != null) {
                        av loader = cd.a(loadingView.a);
                        loader.d = new MyTargetView$1(loadingView);
                        loader.a(loadingView.getContext());
                    }
                }
            });
        }
    }
}
