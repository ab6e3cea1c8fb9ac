/*
 * Applies a new placement config to a live controller. It swaps the config, re-registers the
 * receiver with a filter built from the new triggers, stops loading if the placement is now
 * disabled, and pushes the new configs into all three strategies. Finally it re-evaluates the
 * trigger state, so loading resumes or stops under the new rules.
 */
package net.vallara.ads.loader;

import android.content.IntentFilter;

import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ReceiverRegistry;

final class UpdateConfigTask implements Runnable {
    final PlacementController controller;
    final PlacementConfig config;

    UpdateConfigTask(PlacementController placementController, PlacementConfig placementConfig) {
        this.controller = placementController;
        this.config = placementConfig;
    }

    @Override
    public final void run() {
        this.controller.config = this.config;
        // Unregistering first keeps the receiver from remaining subscribed to actions the new
        // triggers no longer need.
        ReceiverRegistry.unregister(this.controller);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        if (this.controller.config.hasScreenTrigger() || this.controller.config.hasSessionTrigger()) {
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            if (this.controller.config.hasSessionTrigger()) {
                intentFilter.addAction("net.acb.diverse.session.SESSION_START");
                intentFilter.addAction("net.acb.diverse.session.SESSION_END");
            }
            if (this.controller.config.hasScreenTrigger()) {
                intentFilter.addAction("android.intent.action.SCREEN_ON");
            }
        }
        ReceiverRegistry.register(this.controller, intentFilter);
        AcbLog.log("AcbAdPlacementController  updateConfig  isPreload  " + (this.config != null && this.config.trigger != null));
        if (!this.controller.config.isEnabled()) {
            this.controller.stopStrategies();
        }
        // The load and preemption strategies share loadConfig, while the cpm strategy takes
        // preemptionConfig, the same split as the lazy getters.
        this.controller.getLoadStrategy().setConfig(this.config.sourceConfig, this.config.loadConfig);
        this.controller.getLoadStrategy().setPlacementConfig(this.config);
        this.controller.getPreemptionStrategy().setConfig(this.config.sourceConfig, this.config.loadConfig);
        this.controller.getPreemptionStrategy().setPlacementConfig(this.config);
        this.controller.getCpmStrategy().setConfig(this.config.sourceConfig, this.config.preemptionConfig);
        this.controller.getCpmStrategy().setPlacementConfig(this.config);
        PlacementController.updateTriggerState(this.controller);
    }
}
