/*
 * Home key listener for ChargingImproverActivity. Pressing Home only finishes the activity; unlike
 * the back and close paths, it logs no close event and does not reset the manager.
 */
package com.tormerio.chargingimprover;

import com.dorsaria.ledflashlight.HomeKeyWatcher;

final class FinishActivityCallback implements HomeKeyWatcher.HomeKeyListener {
    final ChargingImproverActivity activity;

    FinishActivityCallback(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomeKeyPressed() {
        activity.finish();
    }
}
