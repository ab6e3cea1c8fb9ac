package net.vallara.ads.base;

/**
 * An adapter whose ad unit bids before it loads: startBid asks for a price, reported to the bid
 * listener; a won bid is then loaded.
 */
public interface BiddingAdapter {
    void setBidListener(BidListener listener);

    void startBid();

    /**
     * The price of the bid held, or -1 when none is held.
     */
    double getBidPrice();
}
