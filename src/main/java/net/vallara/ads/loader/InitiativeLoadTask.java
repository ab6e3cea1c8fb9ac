/*
 * Runs PlacementController.requestLoad for the loader, which queues it as an initiative request;
 * with a null loader it marks a pending load only when the network is usable.
 */
package net.vallara.ads.loader;

import android.content.Context;

final class InitiativeLoadTask implements Runnable {
    final PlacementController controller;
    final Context context;
    final AdLoader loader;

    InitiativeLoadTask(PlacementController placementController, Context context, AdLoader adLoader) {
        this.controller = placementController;
        this.context = context;
        this.loader = adLoader;
    }

    @Override
    public final void run() {
        PlacementController.requestLoad(this.controller, this.loader);
    }
}
