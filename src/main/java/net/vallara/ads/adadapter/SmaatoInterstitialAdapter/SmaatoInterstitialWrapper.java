/*
 * Represents one shown Smaato interstitial for a placement. attach and detach register and
 * unregister it with the shared manager under the single ad key. Each of the four event methods
 * forwards to the matching notify method of the base class.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.base.AcbPlacement;

public final class SmaatoInterstitialWrapper extends AcbInterstitialViewBase implements AcbAdapter.AcbAdapterView {
    public SmaatoInterstitialWrapper(AcbPlacement placement) {
        super(placement);
    }

    @Override
    public void attach() {
        SmaatoInterstitialManager.getInstance().attachAdView(SmaatoInterstitialManager.adKey, this);
    }

    @Override
    protected void detach() {
        // The base detach runs first, then the wrapper is removed from the manager's views for the
        // shared key.
        super.detach();
        SmaatoInterstitialManager.getInstance().detachAdView(SmaatoInterstitialManager.adKey, this);
    }

    @Override
    public void onShow() {
        notifyShown();
    }

    @Override
    public void onClick() {
        notifyClicked();
    }

    @Override
    public void onClose() {
        notifyClosed();
    }

    @Override
    public void onFail() {
        notifyFailed();
    }
}
