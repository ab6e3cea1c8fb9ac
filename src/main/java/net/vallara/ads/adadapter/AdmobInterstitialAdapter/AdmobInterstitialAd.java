/*
 * Holds a loaded InterstitialAd and relays its events as displayed, clicked, impression and closed
 * notifications. The constructor points the ad at this object's listener. show() applies the muted
 * setting and displays the ad through its a member, and release() detaches the listener and drops
 * both references.
 */
package net.vallara.ads.adadapter.AdmobInterstitialAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

public final class AdmobInterstitialAd extends AcbInterstitialViewBase {
    protected InterstitialAd interstitialAd;
    public AdmobInterstitialAd(AcbPlacement placement, InterstitialAd interstitialAd) {
        super(placement);
        this.interstitialAd = interstitialAd;
        // This replaces the listener the adapter used during loading, so display events now reach
        // this object.
        this.interstitialAd.setAdListener((adListener));
    }


    @Override
    public void show() {
        AcbLog.debug("AcbAdmobInterstitialAd", "show(), interstitialAd = " + interstitialAd);
        // Nothing happens when the ad is null (for example after release()) or when
        // interstitialAd.a.a() returns false.
        if (interstitialAd != null) {
            AcbLog.debug("AcbAdmobInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialAd.a.a());
            if (interstitialAd.a.a()) {
                // The muted flag is pushed to GoogleCommon just before interstitialAd.a.c() is
                // called, so each show uses the current value.
                GoogleCommon.setMuted(muted);
                interstitialAd.a.c();
            }

        }
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdOpened() {
            AcbLog.debug("AcbAdmobInterstitialAd", "onAdOpened(), Ad display");
            notifyDisplayed();
        }

        @Override
        public void onAdLeftApplication() {
            AcbLog.debug("AcbAdmobInterstitialAd", "onAdLeftApplication(), user click the Ad");
            notifyClicked();
        }

        @Override
        public void onAdImpression() {
            notifyImpression();
        }

        @Override
        public void onAdClosed() {
            AcbLog.debug("AcbAdmobInterstitialAd", "onAdClosed(), user close the Ad");
            notifyClosed();
        }

    };

    @Override
    protected void release() {
        super.release();
        // The null check means a second release() only repeats super.release(); the listener is
        // detached before the references are dropped.
        if (interstitialAd != null) {
            interstitialAd.setAdListener((AdListener) null);
            adListener = null;
            interstitialAd = null;
        }
    }
}
