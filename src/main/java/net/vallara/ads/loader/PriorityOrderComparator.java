/*
 * Sorts priority listeners by descending getPriority, so the highest priority comes first. Equal
 * priorities compare as 0 and keep their relative order under the stable Collections.sort.
 */
package net.vallara.ads.loader;

import java.util.Comparator;

public final class PriorityOrderComparator implements Comparator<PlacementController.PriorityListener> {
    final PlacementController controller;

    public PriorityOrderComparator(PlacementController placementController) {
        this.controller = placementController;
    }

    @Override
    public final int compare(PlacementController.PriorityListener priorityListener, PlacementController.PriorityListener priorityListener2) {
        if (priorityListener2.getPriority() == priorityListener.getPriority()) {
            return 0;
        }
        return priorityListener2.getPriority() > priorityListener.getPriority() ? 1 : -1;
    }
}
