package net.vallara.ads.loader;

/**
 * Kind of placement a loader serves: where its placements stand in the ads config.
 */
public final class PlacementParams {
    public static final PlacementParams INTERSTITIAL = new PlacementParams("InterstitialAds", "interstitial");
    public static final PlacementParams EXPRESS = new PlacementParams("ExpressAds", "express");

    public final String configId;
    public final String configSource;

    private PlacementParams(String configId, String configSource) {
        this.configId = configId;
        this.configSource = configSource;
    }
}
