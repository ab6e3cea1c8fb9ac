/*
 * Tears a controller down: it marks the controller destroyed so later broadcasts are ignored,
 * cancels all three strategies, fails each pending initiative request with error 2, and then
 * destroy releases the pool and the receiver.
 */
package net.vallara.ads.loader;

import net.vallara.ads.base.AcbError;

final class DestroyTask implements Runnable {
    final PlacementController controller;

    DestroyTask(PlacementController placementController) {
        this.controller = placementController;
    }

    @Override
    public final void run() {
        this.controller.destroyed = true;
        this.controller.getLoadStrategy().cancelLoad();
        this.controller.getPreemptionStrategy().cancelLoad();
        for (AdLoader adLoader : this.controller.initiativeRequests) {
            adLoader.reportStatusDelayed(AcbError.create(2), 0L);
        }
        this.controller.initiativeRequests.clear();
        this.controller.getCpmStrategy().cancelLoad();
        this.controller.destroy();
    }
}
