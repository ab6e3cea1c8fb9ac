package net.vallara.ads.loader;

import java.util.HashSet;
import java.util.Set;

final class NotifyListenersTask implements Runnable {
    final PlacementController controller;

    NotifyListenersTask(PlacementController placementController) {
        this.controller = placementController;
    }

    @Override
    public final void run() {
        Set<PlacementController.PriorityListener> hashSet;
        // Copied under the lock so callbacks can add or remove listeners. The set skips duplicates
        // but does not keep priority order.
        synchronized (this.controller.listeners) {
            hashSet = new HashSet<>(this.controller.listeners);
        }
        for (PlacementController.PriorityListener onAdsChanged : hashSet) {
            onAdsChanged.onAdsChanged();
        }
    }
}
