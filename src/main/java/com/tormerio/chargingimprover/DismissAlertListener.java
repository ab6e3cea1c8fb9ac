/*
 * Closes the activity's close dialog without finishing the activity or notifying the callback. A
 * tap with no dialog does nothing.
 */
package com.tormerio.chargingimprover;

import android.view.View;

final class DismissAlertListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    DismissAlertListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (activity.closeDialog != null) {
            ChargingImproverActivity.dismissDialogSafely(activity.closeDialog);
            activity.closeDialog = null;
        }
    }
}
