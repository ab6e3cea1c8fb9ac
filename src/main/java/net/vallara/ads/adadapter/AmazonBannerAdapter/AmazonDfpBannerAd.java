/*
 * Wraps a loaded DFP banner view as a displayable ad. getView returns the view as is, an opened ad
 * counts as a click, and release destroys the view on the main handler.
 */
package net.vallara.ads.adadapter.AmazonBannerAdapter;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public final class AmazonDfpBannerAd extends AcbBannerViewBase {
    private PublisherAdView dfpBanner;

    public AmazonDfpBannerAd(AcbPlacement acbPlacement, PublisherAdView dfpBannerView) {
        super(acbPlacement);
        this.dfpBanner = dfpBannerView;
        this.dfpBanner.setAdListener(new AdListener() {
            @Override
            public final void onAdOpened() {
                super.onAdOpened();

                // onAdOpened is the only event routed to notifyAdClicked; impressions go only to
                // the superclass.
                notifyAdClicked();
                AcbLog.info("acb", "onAdOpened");
            }

            @Override
            public final void onAdImpression() {
                super.onAdImpression();
            }

        });

    }

    @Override
    public final View getView(Context context) {
        return dfpBanner;
    }


    @Override
    protected final void release() {
        // The listener is dropped before destruction and the field nulled, so a repeated release
        // finds null and does nothing; super.release runs at once, before this posted cleanup.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (dfpBanner != null) {
                    dfpBanner.setAdListener(null);
                    dfpBanner.a.a();;
                    dfpBanner = null;
                }
            }
        });

        super.release();
    }
}
