/*
 * Handles the close dialog's cancel button: it hides the dialog and tells the callback the alert
 * was cancelled, leaving the activity open.
 */
package com.tormerio.chargingimprover;

import android.view.View;

final class CancelAlertListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    CancelAlertListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // Clearing closeDialog afterwards makes repeated taps do nothing. Without a callback the
        // dialog still closes.
        if (activity.closeDialog != null) {
            ChargingImproverActivity.dismissDialogSafely(activity.closeDialog);
            ChargingImproverManager manager = ChargingImproverManager.getInstance();
            if (manager.callback != null) {
                manager.callback.getAlertActions().onAlertCancel();
            }
            activity.closeDialog = null;
        }
    }
}
