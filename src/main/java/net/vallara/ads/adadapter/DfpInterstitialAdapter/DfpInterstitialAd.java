/*
 * Wraps a loaded Google Publisher interstitial so the framework can show it for a placement.
 * show() installs a listener that passes the SDK's click, leave-app, impression, open and close
 * events to the base class callbacks, applies the mute setting, then displays the ad. The close
 * callback and doRelease share the wrapped ad reference. Whichever runs first detaches the
 * listener and nulls the field, so the other finds null and skips its cleanup.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import net.vallara.ads.adadapter.GoogleCommon;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

public class DfpInterstitialAd extends AcbInterstitialViewBase {
    private static final String TAG = DfpInterstitialAd.class.getSimpleName();
    /**
     * Set by the constructor and cleared on close or release; after that, show() dereferences null
     * and the resulting exception ends up in its catch block.
     */
    private PublisherInterstitialAd interstitialAd;

    public DfpInterstitialAd(AcbPlacement placement, PublisherInterstitialAd interstitialAd) {
        super(placement);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public final void show() {
        try {
            // The display listener is set at show time, replacing the load listener that the
            // adapter detached before handing this ad over.
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClicked() {
                    super.onAdClicked();
                    DfpInterstitialAd.this.onClick();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Clicked");
                }

                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    DfpInterstitialAd.this.onClose();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Closed");
                    // Drops the SDK ad once it closes so this wrapper stops holding it; a later
                    // doRelease then finds null and skips the same cleanup.
                    if (DfpInterstitialAd.this.interstitialAd != null) {
                        DfpInterstitialAd.this.interstitialAd.setAdListener(null);
                        DfpInterstitialAd.this.interstitialAd = null;
                    }
                }

                @Override
                public final void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public final void onAdImpression() {
                    DfpInterstitialAd.this.onImpression();
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app also reports a click through onClick, in addition to the
                    // onAdClicked path.
                    DfpInterstitialAd.this.onClick();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Clicked onAdLeftApplication");
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Display");
                    // onShow fires when the SDK reports the ad opened, not when show() returns.
                    DfpInterstitialAd.this.onShow();
                }
            });
            // The mute state comes from the inherited muted field and is applied through
            // GoogleCommon before display.
            GoogleCommon.setMuted(this.muted);
            // Display the loaded interstitial
            this.interstitialAd.a.c();
        } catch (Throwable e) {
            // A failure while showing is only logged to Crashlytics, with no error callback; if
            // the logger itself throws, that is swallowed too.
            try {
                CrashlyticsCore.getInstance().logException(e);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    protected final void doRelease() {
        AcbLog.debug(TAG, "Ad doRelease");
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(null);
            this.interstitialAd = null;
        }
        // The SDK ad is detached before the base class release runs.
        super.doRelease();
    }
}
