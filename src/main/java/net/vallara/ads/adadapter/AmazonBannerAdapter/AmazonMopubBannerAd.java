/*
 * Wraps a loaded MoPub banner view for display. It replaces the loading listener with one that
 * forwards only clicks, returns the view from getView, and destroys it on the main handler when
 * released.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbSdkConfig;

public final class AmazonMopubBannerAd extends AcbBannerViewBase {
    private MoPubView mopubBanner;

    public AmazonMopubBannerAd(AcbPlacement acbPlacement, MoPubView mopubBannerView) {
        super(acbPlacement);
        this.mopubBanner = mopubBannerView;
        // Replacing MopubBannerListener here means later load or failure events from the view are
        // ignored; only clicks reach notifyAdClicked.
        this.mopubBanner.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public final void onBannerClicked(MoPubView moPubView) {
                AmazonMopubBannerAd.this.notifyAdClicked();
            }

            @Override
            public final void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public final void onBannerLoaded(MoPubView moPubView) {
            }

            @Override
            public final void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public final void onBannerCollapsed(MoPubView moPubView) {
            }
        });

    }

    @Override
    public final View getView(Context context) {
        return mopubBanner;
    }


    @Override
    protected final void release() {
        // Here super.release runs first; the view cleanup is posted and happens later, and its
        // null check makes repeated releases harmless.
        super.release();
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (mopubBanner != null) {
                    mopubBanner.destroy();
                    mopubBanner.setBannerAdListener(null);
                    mopubBanner = null;
                }
            }
        });
    }
}
