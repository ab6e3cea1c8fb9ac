/*
 * Wraps a loaded PublisherAdView for display. The constructor replaces the adapter's load listener
 * with one that turns ad opens into click notifications. getView hands back the same view, and
 * release tears it down on the main thread.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbSdkConfig;

/**
 * DfpBanner的Banner广告投放的实现类和布局
 */
public final class DfpBannerView extends AcbBannerViewBase {

    private PublisherAdView publisherAdView;

    public DfpBannerView(AcbPlacement config, PublisherAdView publisherAdView) {
        super(config);
        this.publisherAdView = publisherAdView;
        // Replacing the listener ends the adapter's load callbacks for this view.
        this.publisherAdView.setAdListener(new AdListener() {
            @Override
            public final void onAdImpression() {
                // Noop.
            }

            @Override
            public final void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is counted as a click, and impressions are not reported from
                // here.
                notifyAdClicked();
            }
        });
    }

    @Override
    public final View getView(Context context) {
        return publisherAdView;
    }

    @Override
    protected final void release() {
        // The listener is cleared before teardown so no click arrives afterwards, and the null
        // check makes a repeated release harmless. super.release runs before the posted teardown.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publisherAdView != null) {
                    publisherAdView.setAdListener(null);
                    publisherAdView.a.a();
                    publisherAdView = null;
                }
            }
        });
        super.release();
    }
}
