package net.vallara.ads.fallback;

import net.vallara.ads.loader.PlacementController;

/**
 * The placement that tops up a placement with fallback.enabled. This app configures none, so there
 * is no controller and the fallback is skipped.
 */
public final class FallbackAdManager {
    private static final FallbackAdManager instance = new FallbackAdManager();
    private PlacementController controller;

    public static FallbackAdManager getInstance() {
        return instance;
    }

    public PlacementController getController() {
        return controller;
    }
}
