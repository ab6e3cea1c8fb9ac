/*
 * Callback pair through which a bidding adapter reports one bid's price or error.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.utils.AcbCallback;

public interface BidListener {
    void onBidSuccess(BiddingAdapter adapter, double price);

    void onBidFailure(BiddingAdapter adapter, AcbCallback error);
}
