/*
 * Load strategy that runs vendors one at a time through a single VendorLoader of concurrency 1,
 * submitting every vendor at index 0. The first non-empty batch is delivered, the remaining queued
 * work is cancelled, and bestCpmWins records whether the batch's highest cpm reached the highest
 * configured cpm. At round end the pending ads are delivered if that happened or maxRounds was
 * reached. Otherwise another round is scheduled after retryInterval. Timeout and retry interval
 * come from PreemptionConfig in seconds and are converted to milliseconds.
 */
package net.vallara.ads.loader.strategy;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.loader.config.PreemptionConfig;
import net.vallara.ads.loader.config.StrategyConfig;
import net.vallara.ads.loader.config.VendorConfig;

public final class PreemptionStrategy extends BaseLoadStrategy {
    private boolean bestCpmWins = false;
    private PreemptionConfig preemptionConfig;

    public PreemptionStrategy(StrategyConfig config, PreemptionConfig preemptionConfig) {
        super(config, "AcbAdPreemptionStrategy");
        this.context = AcbContextHolder.getContext();
        this.preemptionConfig = preemptionConfig;
        this.name = "preemption";
    }

    /**
     * Returns 0 for a null or empty list, and because the maximum starts at 0, negative cpms never
     * raise it.
     */
    private static float maxCpm(List<AdItem> adItems) {
        float maxCpm = 0.0f;
        if (adItems != null) {
            for (AdItem ad : adItems) {
                AcbLog.info("AcbAdPreemptionStrategy", "Get Max Cpm = " + ad.cpm);
                maxCpm = Math.max(ad.cpm, maxCpm);
            }
        }
        return maxCpm;
    }

    /**
     * Only the first ad unit of each vendor is read and vendors without ad units are skipped;
     * vendors whose first units have cpm 3.0 and 5.0 give 5.0.
     */
    private float maxConfigCpm() {
        float maxCpm = 0.0f;
        if (this.vendorConfigs == null) {
            return 0.0f;
        }
        for (VendorConfig vendorConfig : this.vendorConfigs) {
            if (vendorConfig.adUnits.size() > 0) {
                maxCpm = Math.max(vendorConfig.adUnits.get(0).cpm, maxCpm);
            }
        }
        return maxCpm;
    }

    @Override
    protected final long getWaitTime(int roundNum) {
        return -1L;
    }

    public final void setConfig(StrategyConfig config, PreemptionConfig preemptionConfig) {
        this.config = config;
        this.preemptionConfig = preemptionConfig;
    }

    @Override
    public final void onLoadFinish(SingleVendorLoadTask task, List<AdItem> ads, AcbCallback errorInfo) {
        if (ads != null && ads.size() != 0) {
            AcbLog.info("AcbAdPreemptionStrategy", "SingleVendorLoadTask  onLoadFinish");
            AcbLog.debug("AcbAdPreemptionStrategy", "load Ad(" + task.placement.vendor.name + ") : " + ads);
            deliverAds(ads);
            // Index 0 is the only loader, so this drops every vendor still queued for the round.
            this.loaders.get(0).cancel();
            // For example, a batch with cpms 2.5 and 4.0 against a configured maximum of 4.0 sets
            // bestCpmWins, so the round ends in delivery instead of a retry.
            this.bestCpmWins = maxCpm(ads) >= maxConfigCpm();
        }
    }

    @Override
    protected final boolean prepareLoad() {
        boolean shouldRequestImmediately = false;
        this.vendorConfigs = this.config.vendors;
        this.loaders = new ArrayList<>();
        this.loaders.add(new VendorLoader(1));
        // Reset per round so a win from an earlier round does not end this one.
        this.bestCpmWins = false;
        for (int i = 0; i < this.vendorConfigs.size(); i++) {
            // All vendors go to loader 0 so they are tried serially in config order.
            if (fetchVendor(this.context, 0, this.vendorConfigs.get(i))) {
                shouldRequestImmediately = true;
            }
        }
        return shouldRequestImmediately;
    }

    @Override
    protected final void onRoundFinished() {
        AcbLog.debug("AcbAdPreemptionStrategy", "handleRoundFinished");
        // For example, with maxRounds 3 the third round delivers even without a win.
        if (this.bestCpmWins || this.roundCount >= this.preemptionConfig.maxRounds) {
            deliverAds(this.pendingAds);
        } else {
            // A retryInterval of 2 schedules the next round after 2000 ms.
            scheduleLoad((long) (this.preemptionConfig.retryInterval * 1000));
        }
    }

    @Override
    protected final long getRoundTimeout() {
        // A timeout of 10 gives a 10000 ms round timeout.
        return this.preemptionConfig.timeout * 1000;
    }
}
