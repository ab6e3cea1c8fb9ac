/*
 * Drops one pending initiative loader from the controller and refreshes, so the load strategy
 * stops unless other requests or a pending load still need it; a null loader changes nothing.
 */
package net.vallara.ads.loader;

import net.vallara.ads.common.utils.AcbLog;

final class CancelLoadTask implements Runnable {
    final PlacementController controller;
    final AdLoader loader;

    CancelLoadTask(PlacementController placementController, AdLoader adLoader) {
        this.controller = placementController;
        this.loader = adLoader;
    }

    @Override
    public final void run() {
        if (this.loader != null) {
            AcbLog.debug("AcdAd-Test", this.loader.placementName + ": cancelled");
            this.controller.initiativeRequests.remove(this.loader);
            this.controller.refresh();
        }
    }
}
