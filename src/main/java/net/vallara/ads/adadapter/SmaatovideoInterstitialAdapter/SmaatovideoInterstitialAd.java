/*
 * Represents one Smaato video interstitial to the shared ad framework. It registers itself with
 * the singleton manager under the manager's ad type, and turns each ad callback into the matching
 * base-class notify call.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;

/**
 * Ad view wrapper for Smaato video interstitial ads.
 */
public final class SmaatovideoInterstitialAd extends AcbInterstitialViewBase implements AcbAdapter.AcbAdapterView {

    public SmaatovideoInterstitialAd(AcbPlacement p) {
        super(p);
    }

    @Override
    public final void register() {
        SmaatovideoInterstitialManager.getInstance().registerView(SmaatovideoInterstitialManager.adType, this);
    }

    @Override
    protected final void unregister() {
        // Base cleanup runs before the view is removed from the manager. register and unregister
        // must use the same adType key so that the same entry is added and removed.
        super.unregister();
        SmaatovideoInterstitialManager.getInstance().unregisterView(SmaatovideoInterstitialManager.adType, this);
    }


    @Override
    public final void onAdClicked() {
        notifyClicked();
    }
    @Override
    public final void onAdClosed() {
        notifyClosed();
    }

    @Override
    public final void onAdShown() {
        notifyShown();
    }

    @Override
    public final void onAdLoaded() {
        notifyLoaded();
    }
}
