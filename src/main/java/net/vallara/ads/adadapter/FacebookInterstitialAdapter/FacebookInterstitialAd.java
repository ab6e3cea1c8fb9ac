/*
 * Wraps a loaded Facebook InterstitialAd as an interstitial ad item. The constructor installs a
 * listener that maps clicks, impressions, display and dismissal to the base class notifications,
 * while the error and load callbacks do nothing. show displays the ad only when it reports loaded,
 * and any exception raised while showing goes to onShowFailed. Expiry joins the ad's invalidation
 * flag with the base rule, and release destroys the ad at once.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

public final class FacebookInterstitialAd extends AcbInterstitialViewBase {


    private InterstitialAd interstitialAd;
    /**
     * Displayed leads to notifyShown and dismissed leads to notifyClosed, so the base class sees
     * the full show cycle.
     */
    private com.facebook.ads.InterstitialAdListener listener = new com.facebook.ads.InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            AcbLog.info("AcbFBInterstitialAd", "onAdClicked(), user click the Ad");
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyImpression();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            AcbLog.info("AcbFBInterstitialAd", "onInterstitialDismissed(), user closed the Ad");
            notifyClosed();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            AcbLog.info("AcbFBInterstitialAd", "onInterstitialDisplayed(), Ad display");
            notifyShown();
        }
    };

    @Override
    public void show() {
        AcbLog.info("AcbFBInterstitialAd", "show(), interstitialAd = " + interstitialAd);
        // After release, or when the ad is not loaded, show returns without showing anything and
        // without any callback.
        if (interstitialAd != null) {
            AcbLog.info("AcbFBInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialAd.isAdLoaded());
            try {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                AcbError.create(9);
                onShowFailed();
            }
        }
    }

    @Override
    public boolean isExpired() {
        AcbLog.debug("AcbFBInterstitialAd", "ad is invalidated " + (interstitialAd != null && interstitialAd.isAdInvalidated()));
        // Once release has set the ad to null, only the base expiry rule applies.
        return interstitialAd != null ? (interstitialAd.isAdInvalidated() || super.isExpired()) : super.isExpired();
    }

    public FacebookInterstitialAd(AcbPlacement placement, InterstitialAd interstitialAd) {
        super(placement);
        this.interstitialAd = interstitialAd;
        // Replaces the listener the adapter set during loading.
        this.interstitialAd.setAdListener(listener);
    }

    @Override
    protected void doRelease() {
        // The ad is destroyed on the calling thread, then set to null so that show and isExpired
        // fall back.
        super.doRelease();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
