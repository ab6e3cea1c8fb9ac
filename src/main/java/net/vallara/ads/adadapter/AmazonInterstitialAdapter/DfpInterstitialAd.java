/*
 * Wraps a Google Publisher interstitial that the Amazon adapter has already loaded, shows it and
 * forwards its events to the framework. doShow replaces the load-time listener with one that maps
 * the opened, impression, click and close callbacks to the matching notify methods, then starts
 * the display. The publisherAd reference is dropped when the ad closes or in doRelease, whichever
 * comes first, with its listener removed so no further events arrive.
 */
package net.vallara.ads.adadapter.AmazonInterstitialAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

public class DfpInterstitialAd extends AcbInterstitialViewBase {
    private static final String TAG = DfpInterstitialAd.class.getSimpleName();

    /**
     * Set by the constructor and cleared on close or release; both clear paths check for null, so
     * either can run second without failing.
     */
    private PublisherInterstitialAd publisherAd;

    public DfpInterstitialAd(AcbPlacement placement, PublisherInterstitialAd publisherAd) {
        super(placement);
        this.publisherAd = publisherAd;
    }

    @Override
    public void doShow() {
        // The listener is installed before the display call at the end of doShow, so the opened
        // and impression callbacks of this show are caught.
        publisherAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                notifyAdClicked();
                AcbLog.info(TAG, "Ad Clicked");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                notifyAdClosed();
                AcbLog.info(TAG, "Ad Closed");
                // Closing releases the ad at once, so a later doRelease finds the field null and
                // only runs the base release.
                if (publisherAd != null) {
                    publisherAd.setAdListener(null);
                    publisherAd = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AcbLog.info(TAG, " onAdImpression");
                notifyAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app is only logged; clicks are reported from onAdClicked.
                AcbLog.info(TAG, "Ad Clicked onAdLeftApplication");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AcbLog.info(TAG, "Ad Display");
                // Opening the ad is what the framework counts as displayed.
                notifyAdDisplayed();
            }
        });

        publisherAd.a.c();
    }

    @Override
    protected void doRelease() {
        AcbLog.info(TAG, "Ad doRelease");
        if (publisherAd != null) {
            publisherAd.setAdListener(null);
            publisherAd = null;
        }
        super.doRelease();
    }
}
