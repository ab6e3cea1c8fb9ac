/*
 * Turns a wanted pool size into a load request. If the pool is short, it asks the load strategy
 * for the missing count. If the pool is already full enough and initiativePreload is set, it
 * targets ads better than the count-th pooled ad instead. A disabled placement does nothing beyond
 * a debug log.
 */
package net.vallara.ads.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.log.AcbAnalytics;
import net.vallara.ads.common.utils.AcbLog;

final class PreloadTask implements Runnable {
    final PlacementController controller;
    final int count;
    final Context context;

    PreloadTask(PlacementController controller, int count, Context context) {
        this.controller = controller;
        this.count = count;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.controller.config.isEnabled()) {
            Map<String, String> params = new HashMap<>();
            params.put("placement_name", this.controller.config.placementName);
            AcbAnalytics.logEvent("ad_preload", params, this.count);
            // For example, count 5 with 2 pooled ads sets preloadCount to 3 and clears any cpm
            // target, so refreshStrategies fetches 3.
            if (this.count > this.controller.adPool.size()) {
                this.controller.preloadCount = this.count - this.controller.adPool.size();
                this.controller.preloadCpm = -1.0f;
                PlacementController.requestLoad(this.controller, null);
            } else if (this.controller.config.initiativePreload) {
                AcbLog.info("AcbAdPlacementController", "Start Initiative Preload = " + this.controller.adPool.get(this.count - 1).cpm);
                this.controller.preloadCpm = this.controller.adPool.get(this.count - 1).cpm;
                if (this.controller.preloadCpm < PlacementController.compareAdsMaxCpm(this.controller.config)) {
                    this.controller.preloadCount = this.count;
                    PlacementController.requestLoad(this.controller, null);
                } else {
                    this.controller.preloadCount = -1;
                    this.controller.preloadCpm = -1.0f;
                }
            }
        } else if (AcbLog.isDebug()) {
            AcbLog.log("Controller Preload strategy is not initiative, can't call this function");
        }
    }
}
