/*
 * Handles the dialog's disable choice: it closes the dialog, records two tracking events, stores
 * the improver as disabled, then finishes the activity and resets the callback.
 */
package com.tormerio.chargingimprover;

import android.view.View;

final class DisableAlertListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    DisableAlertListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (activity.closeDialog != null) {
            ChargingImproverActivity.dismissDialogSafely(activity.closeDialog);
            activity.closeDialog = null;

            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Close", "from", activity.fromSource, "way", "disable");
            ChargingImproverManager.getInstance().trackEvent("ChargingImrover_DisableAlert_Clicked", "from", activity.fromSource);
            // With this flag false, tryShowAlert no longer starts the activity on plug-in or
            // unlock.
            ChargingImproverPrefs.setEnabled(false);

            activity.finish();
            ChargingImproverManager.getInstance().onReset();
        }
    }
}
