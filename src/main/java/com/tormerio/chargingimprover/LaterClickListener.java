/*
 * Finishes the activity on the later button, tracks the close as later, then asks the callback to
 * reset.
 */
package com.tormerio.chargingimprover;

import android.view.View;

final class LaterClickListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    LaterClickListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // Unlike the dialog listeners it does not check closeDialog, so it acts on every tap.
        activity.finish();
        ChargingImproverManager.getInstance();
        ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Close", "from", activity.fromSource, "way", "later");
        ChargingImproverManager.getInstance().onReset();
    }
}
