package net.vallara.ads.fake;

import net.vallara.ads.base.AcbInterstitialViewBase;

/**
 * An ad that shows nothing, for testing placements without a vendor: show reports it shown and
 * closed at once.
 */
public final class FakeAd extends AcbInterstitialViewBase {
    public FakeAd(FakePlacement placement) {
        super(placement);
    }

    @Override
    protected void show() {
        notifyShown();
        notifyClosed();
    }
}
