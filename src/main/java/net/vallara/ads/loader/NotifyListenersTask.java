package net.vallara.ads.loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

final class NotifyListenersTask implements Runnable {
    final PlacementController controller;

    NotifyListenersTask(PlacementController placementController) {
        this.controller = placementController;
    }

    @Override
    public final void run() {
        List<PlacementController.PriorityListener> hashSet;
        // Copied under the lock so callbacks can add or remove listeners. Duplicates are skipped
        // and the highest priority is told first.
        synchronized (this.controller.listeners) {
            hashSet = new ArrayList<>(new LinkedHashSet<>(this.controller.listeners));
        }
        Collections.sort(hashSet, new PriorityOrderComparator(this.controller));
        for (PlacementController.PriorityListener onAdsChanged : hashSet) {
            onAdsChanged.onAdsChanged();
        }
    }
}
