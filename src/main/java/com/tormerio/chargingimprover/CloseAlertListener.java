/*
 * Handles the close dialog's confirm button: it closes the dialog and the activity, reports the
 * user's choice to the callback, tracks it and asks the callback to reset.
 */
package com.tormerio.chargingimprover;

import android.view.View;

final class CloseAlertListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    CloseAlertListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // Runs only while a dialog is open, so a second tap after it was cleared does nothing.
        if (activity.closeDialog != null) {
            ChargingImproverActivity.dismissDialogSafely(activity.closeDialog);
            activity.closeDialog = null;

            // isAnimating holds the dialog's check box state set by ToggleCheckListener. Checked
            // turns off the enabled flag so tryShowAlert stops launching the improver; unchecked
            // only reports a later choice.
            if (activity.isAnimating) {
                ChargingImproverPrefs.setEnabled(false);
                ChargingImproverManager manager = ChargingImproverManager.getInstance();
                if (manager.callback != null) {
                    manager.callback.getAlertActions().onAlertDismissChecked();
                }
            } else {
                ChargingImproverManager manager = ChargingImproverManager.getInstance();
                if (manager.callback != null) {
                    manager.callback.getAlertActions().onAlertLater();
                }
            }
            activity.finish();
            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Close", "from", activity.fromSource, "way", "BtnClose");
            (ChargingImproverManager.getInstance()).onReset();
        }
    }
}
