package com.tormerio.chargingimprover;

import com.selvivo.util.HomeKeyWatcher;

/**
 * Pressing home finishes the alert.
 */
final class FinishActivityCallback implements HomeKeyWatcher.OnHomePressedListener {
    final ChargingImproverActivity activity;

    FinishActivityCallback(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomePressed() {
        activity.finish();
    }
}
