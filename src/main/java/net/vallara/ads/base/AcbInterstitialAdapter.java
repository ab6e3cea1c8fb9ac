package net.vallara.ads.base;

import android.content.Context;

/**
 * Base of the interstitial adapters. It hears the best placement of the load, which a bidder names
 * when it reports its bid lost.
 */
public abstract class AcbInterstitialAdapter extends AcbBannerAdapter implements CpmAwareListener {
    protected AcbPlacement winnerPlacement;

    protected AcbInterstitialAdapter(Context context, AcbPlacement placement) {
        super(context, placement);
    }

    @Override
    public void onBestPlacement(AcbPlacement placement) {
        winnerPlacement = placement;
    }
}
