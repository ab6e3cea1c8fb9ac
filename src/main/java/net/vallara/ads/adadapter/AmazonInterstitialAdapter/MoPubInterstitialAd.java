/*
 * Shows a MoPub interstitial loaded by the Amazon adapter and turns its show, click and dismiss
 * callbacks into framework notifications. doShow swaps in a show-time listener and calls show only
 * when the interstitial is non-null and ready, while doRelease runs the base release before
 * destroying the MoPub object.
 */
package net.vallara.ads.adadapter.AmazonInterstitialAdapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Interstitial ad that shows an already loaded MoPubInterstitial and reports its events.
 */
public final class MoPubInterstitialAd extends AcbInterstitialViewBase {
    /**
     * Handed over by the adapter after it cleared its own reference, so the MoPub object is
     * destroyed here in doRelease.
     */
    private MoPubInterstitial mopubInterstitial;

    MoPubInterstitialAd(final AcbPlacement placement, final MoPubInterstitial interstitialAd) {
        super(placement);
        this.mopubInterstitial = interstitialAd;
    }

    @Override
    public void doShow() {
        AcbLog.debug("AcbAmazonmopubInterstitialAd", "show(), interstitialAd = " + mopubInterstitial);

        // When the interstitial is missing or not ready, doShow returns without showing and
        // without any notify call.
        if (mopubInterstitial != null) {

            AcbLog.debug("AcbAmazonmopubInterstitialAd", "showAd(), interstitialAd.isReady() = " + mopubInterstitial.isReady());

            if (mopubInterstitial.isReady()) {
                // Replaces the listener set during loading; the load and fail callbacks are empty
                // because the ad is already loaded by this point.
                mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialClicked(MoPubInterstitial arg0) {

                        AcbLog.debug("AcbAmazonmopubInterstitialAd", "onInterstitialClicked(), Ad clicked");
                        notifyAdClicked();
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial arg0) {
                        AcbLog.debug("AcbAmazonmopubInterstitialAd", "onInterstitialDismissed(), Ad close");
                        notifyAdClosed();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode arg1) {

                    }

                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial arg0) {

                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial arg0) {
                        AcbLog.debug("AcbAmazonmopubInterstitialAd", "onInterstitialShown(), Ad shown");
                        // MoPub's shown callback maps to notifyAdShown, whereas the DFP wrapper
                        // reports notifyAdDisplayed on open.
                        notifyAdShown();
                    }
                });
                mopubInterstitial.show();
            }
        }
    }

    @Override
    protected void doRelease() {
        // Base release runs before the MoPub object is destroyed; destroy runs only when an
        // interstitial was given to the constructor.
        super.doRelease();

        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }
}
