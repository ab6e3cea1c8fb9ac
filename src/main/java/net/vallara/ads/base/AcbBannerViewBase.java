package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

import net.vallara.ads.expressad.ExpressAdContainer;

/**
 * A loaded express (banner) ad: a view that an ExpressAdContainer shows.
 */
public abstract class AcbBannerViewBase extends AdItem {
    public ExpressAdContainer.ExpressAdViewListener viewListener;

    protected AcbBannerViewBase(AcbPlacement placement) {
        super(placement);
    }

    public abstract View getAdView(Context context);

    protected void notifyClicked() {
        if (viewListener != null) {
            viewListener.onAdClicked();
        }
    }

    /**
     * The vendor counted an impression: the ad is on screen.
     */
    protected void notifyImpression() {
        notifyShown();
    }
}
