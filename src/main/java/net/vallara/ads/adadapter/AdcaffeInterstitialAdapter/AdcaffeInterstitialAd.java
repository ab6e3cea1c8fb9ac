package net.vallara.ads.adadapter.AdcaffeInterstitialAdapter;

import com.ad.adcaffe.adview.interstitial.InterstitialView;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Wraps a loaded view. Listener b() maps to shown, c() to closed, and a() to clicked; the other
 * callbacks are ignored.
 */
public final class AdcaffeInterstitialAd extends AcbInterstitialViewBase {
    private InterstitialView interstitialView;
    private InterstitialView.a_2 adListener = new InterstitialView.a_2() {
        @Override
        public void d() {
        }

        @Override
        public void a(InterstitialView interstitialView) {
        }

        @Override
        public void b() {
            notifyShown();
        }

        @Override
        public void c() {
            notifyClosed();
        }

        @Override
        public void a() {
            notifyClicked();
        }

        @Override
        public void a(Exception e) {
        }
    };
    @Override
    public void show() {
        AcbLog.debug("AcbAdcaffeInterstitialAd", "show(), interstitialView = " + interstitialView);
        if (interstitialView != null) {
            AcbLog.debug("AcbAdcaffeInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
            try {
                // If the ad is not loaded, nothing is shown and no failure is reported.
                if (interstitialView.isAdLoaded()) {
                    interstitialView.showAd();
                }
            } catch (Throwable error) {
                com.google.a.a.a.a.a.a_2.a(error);
                AcbError.create(9);
                // Any throwable from the show path ends in onShowFailed().
                onShowFailed();
            }

        }
    }

    public AdcaffeInterstitialAd(AcbPlacement placement, InterstitialView interstitialView) {
        super(placement);
        this.interstitialView = interstitialView;
        // This replaces the adapter's listener, so later callbacks reach this ad instead of the
        // adapter.
        this.interstitialView.setInterstitialAdListener(adListener);
    }

}
