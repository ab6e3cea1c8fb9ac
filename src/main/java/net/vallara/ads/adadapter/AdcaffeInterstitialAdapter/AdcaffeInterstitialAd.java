/*
 * Wraps an interstitial view that a bid and preload have already filled, and turns its events into
 * the base class's show, close and click notifications. The constructor installs the listener on
 * the view, and show() later asks that same view to display itself. All display state lives in the
 * one InterstitialView field.
 */
package net.vallara.ads.adadapter.AdcaffeInterstitialAdapter;

import com.ad.adcaffe.adview.interstitial.InterstitialView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Wraps a loaded view. Its displayed, dismissed and clicked callbacks are reported as shown, closed
 * and clicked; the other callbacks are ignored.
 */
public final class AdcaffeInterstitialAd extends AcbInterstitialViewBase {
    private InterstitialView interstitialView;
    /**
     * Created with the object, so it is ready before the constructor hands it to the view.
     */
    private InterstitialView.InterstitialEventListener adListener = new InterstitialView.InterstitialEventListener() {
        @Override
        public void onAdNotReady() {
        }

        @Override
        public void onAdLoaded(InterstitialView interstitialView) {
        }

        @Override
        public void onAdDisplayed() {
            notifyShown();
        }

        @Override
        public void onAdDismissed() {
            notifyClosed();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onAdFailed(Exception e) {
        }
    };
    @Override
    public void show() {
        AcbLog.debug("AcbAdcaffeInterstitialAd", "show(), interstitialView = " + interstitialView);
        // If the view is null or not yet loaded, show() does nothing and reports nothing.
        if (interstitialView != null) {
            AcbLog.debug("AcbAdcaffeInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
            // An exception from isAdLoaded() or showAd() is printed and reported through
            // onShowFailed(), so show() itself never throws.
            try {
                if (interstitialView.isAdLoaded()) {
                    interstitialView.showAd();
                }
            } catch (Throwable error) {
                ThrowableExtension.printStackTrace(error);
                AcbError.create(9);
                onShowFailed();
            }

        }
    }

    /**
     * The view must be non-null, or the listener registration throws a NullPointerException before
     * the object is usable.
     */
    public AdcaffeInterstitialAd(AcbPlacement placement, InterstitialView interstitialView) {
        super(placement);
        this.interstitialView = interstitialView;
        this.interstitialView.setInterstitialAdListener(adListener);
    }

}
