/*
 * Presents an already loaded MoPub banner view as a banner ad for the base layer. The constructor
 * replaces the view's listener so that only clicks are forwarded, through dispatchClick. release
 * later tears the view down on the shared SDK handler.
 */
package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbSdkConfig;

public final class MopubBannerAd extends AcbBannerViewBase {
    private MoPubView bannerView;

    public MopubBannerAd(AcbPlacement placement, final MoPubView view) {
        super(placement);
        this.bannerView = view;
        // Load and failure events are ignored because the view arrives already loaded; expand and
        // collapse events are ignored too.
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                dispatchClick();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }
        });
    }

    @Override
    public View getView(Context context) {
        return bannerView;
    }

    @Override
    protected void release() {
        super.release();
        // The teardown is posted rather than run inline, and the null check makes a second release
        // do nothing once the first has run.
        AcbSdkConfig.Holder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setBannerAdListener(null);
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });
    }
}
