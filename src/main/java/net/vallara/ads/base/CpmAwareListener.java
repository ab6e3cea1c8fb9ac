package net.vallara.ads.base;

/**
 * Told the best placement loaded so far in a load, which a bidder needs for its loss notice.
 */
public interface CpmAwareListener {
    void onBestPlacement(AcbPlacement placement);
}
