/*
 * Load strategy that creates one VendorLoader per configured vendor and fetches from all of them
 * in the same round. Each non-empty batch is passed to deliverAds as soon as its task finishes,
 * and when the round ends the accumulated pendingAds are delivered. Unlike LoadStrategy, it keeps
 * no best-cpm record and reacts to no error codes.
 */
package net.vallara.ads.loader.strategy;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.loader.config.RetryConfig;
import net.vallara.ads.loader.config.StrategyConfig;

public final class HigherCpmStrategy extends BaseLoadStrategy {
    private RetryConfig placementConfig;

    public HigherCpmStrategy(StrategyConfig config, RetryConfig placementConfig) {
        super(config, "AcbAdLoadHigherCPMStrategy");
        this.placementConfig = placementConfig;
        // The name is set after the super call, replacing whatever the base constructor assigned.
        this.name = "higherCPM";
    }

    /**
     * The new config takes effect at the next prepareLoad, which rereads the vendor list from it.
     */
    public final void setConfig(StrategyConfig config, RetryConfig placementConfig) {
        this.config = config;
        this.placementConfig = placementConfig;
    }

    @Override
    public final void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback callback) {
        // Null or empty batches are ignored, so a failed task only contributes through round
        // completion.
        if (ads != null && ads.size() != 0) {
            AcbLog.info("AcbAdLoadHigherCPMStrategy", "SingleVendorLoadTask  onLoadFinish");
            AcbLog.debug("AcbAdLoadHigherCPMStrategy", "load Ad(" + task.placement.vendor.name + ") : " + ads);
            deliverAds(ads);
        }
    }

    @Override
    protected final boolean prepareLoad() {
        this.vendorConfigs = this.config.vendors;
        this.loaders = new ArrayList<>();
        for (int i = 0; i < this.vendorConfigs.size(); i++) {
            // Loader i is built with vendor i's concurrency, matching the index j passed to
            // fetchVendor below.
            this.loaders.add(new VendorLoader(this.vendorConfigs.get(i).concurrency));
        }
        boolean sucess = false;
        // Every vendor is tried even after one succeeds; the result is true if any fetchVendor
        // call returned true.
        for (int j = 0; j < this.vendorConfigs.size(); j++) {
            if (fetchVendor(this.context, j, this.vendorConfigs.get(j))) {
                sucess = true;
            }
        }
        return sucess;
    }

    @Override
    protected final void onRoundFinished() {
        deliverAds(this.pendingAds);
    }
}
