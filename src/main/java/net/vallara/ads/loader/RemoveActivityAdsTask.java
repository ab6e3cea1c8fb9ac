/*
 * Removes every pooled ad through removeAd when the given activity is the one
 * AdItem.getCurrentActivity() returns. That check is the same for every ad, so all ads or none are
 * removed. Matches are collected first, because removeAd changes adPool and would break the
 * iteration.
 */
package net.vallara.ads.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AdItem;

final class RemoveActivityAdsTask implements Runnable {
    final PlacementController controller;
    final Activity activity;

    RemoveActivityAdsTask(PlacementController placementController, Activity activity) {
        this.controller = placementController;
        this.activity = activity;
    }

    @Override
    public final void run() {
        List<AdItem> list = null;
        for (AdItem adItem : this.controller.adPool) {
            if (this.activity == AdItem.getCurrentActivity()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(adItem);
            }
        }
        if (list != null) {
            for (AdItem adItem : list) {
                this.controller.removeAd(adItem);
            }
        }
    }
}
