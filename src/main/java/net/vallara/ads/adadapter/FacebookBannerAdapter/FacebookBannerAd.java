/*
 * Wraps an already loaded Facebook AdView as a banner ad item. The constructor replaces the view's
 * listener so that clicks and impressions reach the base class notifications. Expiry joins the
 * view's invalidation flag with the base rule. Release destroys the view on the main handler,
 * after which getAdView returns null.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public final class FacebookBannerAd extends AcbBannerViewBase {


    private AdView adView;

    public FacebookBannerAd(AcbPlacement placement, AdView adView) {
        super(placement);
        this.adView = adView;
        // Only clicks and impressions are forwarded; the error and load callbacks are ignored
        // here.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyImpression();
            }
        });
    }


    @Override
    public boolean isExpired() {
        AcbLog.debug("AcbFacebookBannerAd", "ad is invalidated " + (adView != null && adView.isAdInvalidated()));
        // Once release has set the view to null, only the base expiry rule applies.
        return adView != null ? (adView.isAdInvalidated() || super.isExpired()) : super.isExpired();
    }

    @Override
    public View getAdView(Context context) {
        return adView;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The view is destroyed on the main thread
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }
}
