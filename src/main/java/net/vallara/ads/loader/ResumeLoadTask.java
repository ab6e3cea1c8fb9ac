/*
 * Resumes loading and settles the LoadWatcher slot. It first requests a load with no loader. If
 * any strategy that has already been created is LOADING, finishLoading is deferred through
 * pendingSessionListener until onLoadError or destroy; otherwise it is called at once.
 */
package net.vallara.ads.loader;

import net.vallara.ads.common.utils.BroadcastListener;
import net.vallara.ads.loader.strategy.BaseLoadStrategy;

final class ResumeLoadTask implements Runnable {
    final PlacementController controller;

    ResumeLoadTask(PlacementController placementController) {
        this.controller = placementController;
    }

    @Override
    public final void run() {
        PlacementController.requestLoad(this.controller, null);
        PlacementController placementController = this.controller;
        // The fields are read directly and null-checked, so strategies that were never created
        // stay uncreated.
        boolean anyLoading = (placementController.loadStrategy != null && placementController.loadStrategy.getState() == BaseLoadStrategy.State.LOADING)
                || (placementController.preemptionStrategy != null && placementController.preemptionStrategy.getState() == BaseLoadStrategy.State.LOADING)
                || (placementController.cpmStrategy != null && placementController.cpmStrategy.getState() == BaseLoadStrategy.State.LOADING);
        if (anyLoading) {
            this.controller.pendingSessionListener = true;
        } else {
            LoadWatcher.finishLoading((BroadcastListener) this.controller);
        }
    }
}
