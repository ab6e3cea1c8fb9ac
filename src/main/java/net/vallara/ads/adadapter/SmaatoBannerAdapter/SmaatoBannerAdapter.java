/*
 * Adapts a Smaato banner to the placement framework. load first checks the placement config, then,
 * on the shared SDK handler, builds and configures a banner view from a remotely configured
 * publisher id and the placement's first id. The listener posts each response back to that same
 * handler. There, a non-error response hands the view to a SmaatoBannerWrapper and clears the
 * adapter's reference, so that the wrapper, not the adapter, is left holding the view.
 */
package net.vallara.ads.adadapter.SmaatoBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smaato.soma.BannerView;
import com.smaato.soma.c_2;
import com.smaato.soma.d_2;
import com.smaato.soma.e_2;
import com.smaato.soma.u;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class SmaatoBannerAdapter extends AcbExpressAdapter {
    private static boolean sdkInitialized = false;

    /**
     * Set on each successful configuration in load and cleared once handed to a wrapper; non-null
     * means the adapter still holds the view and destroy acts on it.
     */
    private BannerView bannerView;
    /**
     * Key produced by AcbCacheStore for the pending request; the listener removes it as soon as
     * any response arrives, before the outcome is checked.
     */
    private String requestId;

    public static boolean initSDK(Context context) {
        // Rejects devices below API level 14; on API 13, for example, this logs a warning and
        // returns false.
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.warn("Failed to Create Ad, The Android version wasn't supported! Smaato support version is 14");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean isPreloadable() {
        return true;
    }

    public SmaatoBannerAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    @Override
    public void configure() {
        placement.setCacheLimits(240, 4, 1);
    }

    @Override
    public void load() {
        // An invalid placement config fails at once with error code 14, without posting anything
        // to the handler.
        if (!AcbUtils.isValid(context, placement.config)) {
            notifyFailed(AcbError.create(14));
        } else {
            // View construction runs on the shared SDK handler after load has returned, so both
            // success and failure are reported asynchronously.
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads adAdapter/smaatobanner/appid with an empty default, so a missing key
                    // lands in the empty-id failure branch below.
                    String publisherId = RemoteConfig.getString("", new String[]{"adAdapter", "smaatobanner", "appid"});
                    if (!TextUtils.isEmpty(publisherId)) {
                        bannerView = new BannerView(context);
                        // A height of 50 selects the standard banner, anything else a medium rectangle
                        if (placement.getAdSize().height == 50) {
                            bannerView.getAdSettings().b = c_2.DEFAULT;
                        } else {
                            bannerView.getAdSettings().b = c_2.MEDIUMRECTANGLE;
                        }
                        bannerView.a(bannerListener);
                        // Both ids are parsed as longs; a non-numeric publisher id or placement id
                        // makes Long.parseLong throw NumberFormatException inside the posted
                        // runnable instead of reaching notifyFailed.
                        bannerView.getAdSettings().e = Long.parseLong(publisherId);
                        bannerView.getAdSettings().f = Long.parseLong(placement.ids[0]);

                        bannerView.setAutoReloadEnabled(false);
                        prepareView();
                        // The request id is generated just before the request so the listener has
                        // a key to remove from the cache store.
                        requestId = AcbCacheStore.generateRequestId("adapter_request_async", "vendor", "SMAATOBANNER");
                        bannerView.g();
                    } else {
                        notifyFailed(AcbError.create(placement.config.name, "publisher id is empty"));
                    }
                }
            });
        }
    }

    e_2 bannerListener = new e_2() {
        @Override
        public void a(d_2 source, u response) {
            // Removal happens on the callback thread before posting, whether or not the response
            // is an error.
            AcbCacheStore.remove(requestId);
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (response.a() !=  com.smaato.soma.a.a.b.ERROR) {
                        // The field is null here if an earlier response already handed the view to
                        // a wrapper; that case is reported as a cancelled load.
                        if (bannerView != null) {
                            List<SmaatoBannerWrapper> bannerWrappers = new ArrayList<SmaatoBannerWrapper>();
                            bannerWrappers.add(new SmaatoBannerWrapper(placement, bannerView));
                            bannerView.b(bannerListener);
                            // Clearing the field before notifyLoaded means a later adapter destroy
                            // no longer acts on the view the wrapper now holds.
                            bannerView = null;
                            notifyLoaded(bannerWrappers);
                        } else {
                            notifyFailed(AcbError.create(placement.config.name, "Smaato Load Fail : Cancel"));
                        }
                    }else {
                        notifyFailed(AcbError.create(placement.config.name, "Smaato Load getStatus ==Error"));
                    }
                }
            });
        }
    };

    @Override
    public void destroy() {
        // Only a view not yet handed to a wrapper is handled here; once handed off,
        // SmaatoBannerWrapper.destroy deals with it.
        if (bannerView != null) {
            bannerView.e();
        }
        super.destroy();
    }

}
