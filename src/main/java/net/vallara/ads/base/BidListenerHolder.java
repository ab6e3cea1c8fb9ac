/*
 * Hands the listener out through take(), which clears it, so after either outcome a second notify
 * finds null and does nothing until setListener is called again.
 */
package net.vallara.ads.base;

import net.vallara.ads.common.utils.AcbCallback;

/**
 * Passes a bid's outcome on to the listener set, once per bid.
 */
public final class BidListenerHolder {
    private BidListener listener;

    public void setListener(BidListener listener) {
        this.listener = listener;
    }

    public void notifyBidSuccess(BiddingAdapter adapter, double price) {
        BidListener target = take();
        if (target != null) {
            target.onBidSuccess(adapter, price);
        }
    }

    public void notifyBidFailure(BiddingAdapter adapter, AcbCallback error) {
        BidListener target = take();
        if (target != null) {
            target.onBidFailure(adapter, error);
        }
    }

    /**
     * Synchronized so two threads reporting at once cannot both read the listener before it is
     * cleared.
     */
    private synchronized BidListener take() {
        BidListener target = listener;
        listener = null;
        return target;
    }
}
