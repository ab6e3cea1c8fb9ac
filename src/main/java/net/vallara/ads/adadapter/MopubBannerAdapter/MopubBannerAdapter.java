/*
 * Loads a MoPub banner for a placement, or hands the load to the first entry of the public ads
 * list when that list is non-empty. A direct load creates a MoPubView on the shared SDK handler.
 * It then configures and starts the view from a Handler on the thread that called loadAd, and the
 * listener turns the result into a MopubBannerAd or a load failure. The moPubView field is shared
 * by the load steps, the loaded callback and destroy: whichever clears it first wins, and the
 * others see null and stop. deliverAds and deliverResult expose notifyAdsLoaded and
 * notifyLoadFailed to outside callers.
 */
package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.MopubCommon;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AcbKeywords;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class MopubBannerAdapter extends AcbExpressAdapter {
    private static final String TAG = MopubBannerAdapter.class.getSimpleName();

    /**
     * ID of the async request event, begun just before moPubView.loadAd and ended by the loaded or
     * the failed callback.
     */
    String requestId;
    /**
     * Volatile because it is written on the shared handler and read from the loadAd thread's
     * Handler and from callbacks; set to null once the view is handed to a MopubBannerAd or
     * destroyed.
     */
    volatile MoPubView moPubView;
    /**
     * Child adapters: when non-empty, loadAd hands the request to the first one, and destroy
     * destroys each of them.
     */
    public List<AcbBannerAdapter> ads;

    public MopubBannerAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
        MopubCommon.setupBidding(context, placement, this);
    }

    public static boolean initSDK(Context context) {
        boolean successful = true;
        // Below API 16 the SDK is reported unsupported; initializeSDK does not call this check.
        if (Build.VERSION.SDK_INT < 16) {
            AcbLog.error(TAG, "Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            successful = false;
        }
        return successful;
    }

    public static void initializeSDK(Application application, final Runnable emitSuccessAction) {
        MopubCommon.initSdk(application, emitSuccessAction, AcbSdkConfig.Holder.getInstance().handler);
    }

    public void deliverAds(List<AdItem> ads) {
        notifyAdsLoaded(ads);
    }

    public void deliverResult(AcbCallback error) {
        notifyLoadFailed(error);
    }

    @Override
    protected boolean isSdkReady() {
        return MopubCommon.isInitialized();
    }

    @Override
    public void configureRequest() {
        placement.setRequestConfig(3600, 20, 5);
    }

    @Override
    public void loadAd() {
        if (placement.placementIds.length <= 0) {
            AcbLog.error(TAG, "onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        // Delegation comes before the network check, and the first child is given this adapter's
        // requester before it loads; later children are not used.
        if (hasAds()) {
            if (ads.size() > 0) {
                AcbBannerAdapter bannerAdapter = ads.get(0);
                bannerAdapter.setRequester(requester);
                bannerAdapter.load();
            } else {
                notifyLoadFailed(AcbError.create(17));
            }
            return;
        }

        if (!AcbUtils.isNetworkAvailable(appContext, placement.vendor)) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // new Handler() binds to the looper of the thread calling loadAd, which must have one;
        // configuration and loadAd run there after the view is built on the shared handler.
        final Handler handler = new Handler();
        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                moPubView = new MoPubView(appContext);
                moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView view) {
                        AcbCacheStore.endEvent(requestId);
                        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Handing the view to MopubBannerAd and nulling the field keeps a
                                // later destroy from destroying the delivered banner; if destroy
                                // already ran, the field is null and the load is reported
                                // cancelled.
                                if (moPubView != null) {
                                    List<AdItem> ads = new ArrayList<>();
                                    ads.add(new MopubBannerAd(placement, moPubView));
                                    moPubView = null;
                                    notifyAdsLoaded(ads);
                                } else {
                                    notifyLoadFailed(AcbError.createWithMessage(0, "Already cancelled, MoPubView is null"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        AcbCacheStore.endEvent(requestId);
                        // The error carries the vendor's code, with the MoPub error name as its
                        // message.
                        notifyLoadFailed(AcbError.createWithMessage(placement.vendor.code, moPubErrorCode.toString()));
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MopubBannerAdapter.this) {
                            // The lock keeps destroy from tearing the view down partway through
                            // setup.
                            final MoPubView moPubView = MopubBannerAdapter.this.moPubView;
                            // destroy may have cleared the field between the two posts; then the
                            // load is reported cancelled instead of configuring a destroyed view.
                            if (moPubView == null) {
                                notifyLoadFailed(AcbError.createWithMessage(0, "Already cancelled, MoPubView is null"));
                                return;
                            }
                            try {
                                moPubView.setAdUnitId(placement.placementIds[0]);
                                moPubView.setAutorefreshEnabled(false);
                                // Keywords are built from the placement's params and set only when
                                // the result is non-empty.
                                String widthKind = AcbKeywords.build(placement.keywordParams);
                                if (!TextUtils.isEmpty(widthKind)) {
                                    AcbLog.info("MopubBanner", "keywords" + widthKind);
                                    moPubView.setKeywords(widthKind);
                                }

                                // The start is marked only once the view is configured, right
                                // before the SDK load begins.
                                markRequestStart();
                                requestId = AcbCacheStore.beginEvent("adapter_request_async", "vendor", "MOPUBBANNER");
                                moPubView.loadAd();
                            } catch (Throwable th) {
                                // Catching Throwable turns errors from the SDK, not just
                                // exceptions, into a load failure that carries the stack trace
                                // text.
                                notifyLoadFailed(AcbError.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(th)));
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        // Children are destroyed synchronously, and the loop condition also covers a null list.
        for (int i = 0; ads != null && i < ads.size(); ++i) {
            AcbBannerAdapter bannerAd = ads.get(i);
            bannerAd.destroy();
        }

        // The view is torn down on the shared handler under the same lock as setup, so teardown
        // and configuration cannot interleave.
        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MopubBannerAdapter.this) {
                    if (moPubView != null) {
                        moPubView.setBannerAdListener(null);
                        moPubView.destroy();
                        moPubView = null;
                    }
                }
            }
        });
        super.destroy();
    }

    /**
     * True only when ads is non-null and has at least one entry.
     */
    public boolean hasAds() {
        return ads != null && !ads.isEmpty();
    }
}
