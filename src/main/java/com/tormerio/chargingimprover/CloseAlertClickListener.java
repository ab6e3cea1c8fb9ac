/*
 * Handles taps on the alert's title icon, and its behaviour depends on whether the charging
 * improver is active. When it is active, the first tap notifies the callback's alert actions,
 * shows a close confirmation dialog with a checkbox row and stores a preference flag. Every later
 * tap finishes the activity, logs a close event with way "BtnClose" and resets the manager. When
 * it is not active, each tap shows a disable confirmation dialog and logs that it was shown. Each
 * branch builds its dialog only when activity.closeDialog is still null and then keeps it there
 * for reuse.
 */
package com.tormerio.chargingimprover;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.chargingimprover.filter.DrawableFactory;
import com.tormerio.chargingreport.R;
import com.selvivo.util.BackgroundDrawables;
import com.dorsaria.charging.PanelUtils;
import com.selvivo.util.PrefsHelper;

final class CloseAlertClickListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;

    CloseAlertClickListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        if (ChargingImproverManager.getInstance().isActive()) {
            // The close confirmation is shown only once; afterwards the button closes directly
            if (!PrefsHelper.getDefault().getBoolean("pref_key_close_alert_shown")) {
                if (ChargingImproverManager.getInstance().callback != null) {
                    ChargingImproverManager.getInstance().callback.getAlertActions().onShow();
                }
                // Built only on the first tap; later taps reuse the same dialog and its listeners.
                if (activity.closeDialog == null) {
                    activity.closeDialog = new Dialog(activity, R.style.dialog);
                    activity.closeDialog.setContentView(R.layout.charging_module_alert_close_charge_screen_new);
                    final View cancelButton = activity.closeDialog.findViewById(R.id.alert_cancel);
                    final View closeButton = activity.closeDialog.findViewById(R.id.alert_close);
                    // Both buttons get rounded backgrounds with a 3 dp radius, each in a different
                    // colour.
                    cancelButton.setBackgroundDrawable(BackgroundDrawables.createRoundedBackground(-16726189, PanelUtils.dpToPx(3.0f), true));
                    closeButton.setBackgroundDrawable(BackgroundDrawables.createRoundedBackground(-1578516, PanelUtils.dpToPx(3.0f), true));
                    final ImageView imageView = (ImageView)activity.closeDialog.findViewById(R.id.iv_checkbox);
                    // The whole check container row toggles the checkbox image, not only the image
                    // itself.
                    activity.closeDialog.findViewById(R.id.check_container).setOnClickListener(new ToggleCheckListener(activity, imageView));
                    cancelButton.setOnClickListener(new CancelAlertListener(activity));
                    closeButton.setOnClickListener(new CloseAlertListener(activity));
                }
                ChargingImproverActivity.showDialogSafely(activity.closeDialog);
                // The shown flag is stored right after the show call, so the next tap takes the
                // direct-close branch below.
                PrefsHelper.getDefault().putBoolean("pref_key_close_alert_shown", true);
            } else {
                activity.finish();
                ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Close", "from", this.activity.fromSource, "way", "BtnClose");
                ChargingImproverManager.getInstance().onReset();
            }
        } else {
            if (activity.closeDialog == null) {
                activity.closeDialog = new Dialog(activity, R.style.dialog);
                activity.closeDialog.setContentView(R.layout.charging_module_alert_close_charge_screen);
                final TextView titleText = (TextView)activity.closeDialog.findViewById(R.id.close_alert_title);
                final TextView messageText = (TextView)activity.closeDialog.findViewById(R.id.close_alert_msg);
                titleText.setText(R.string.disable_charging_improver_title);
                messageText.setText(R.string.disable_charging_improver_msg);
                final View cancelButton = activity.closeDialog.findViewById(R.id.alert_cancel);
                final View closeButton = activity.closeDialog.findViewById(R.id.alert_close);
                cancelButton.setOnClickListener(new DismissAlertListener(activity));
                closeButton.setOnClickListener(new DisableAlertListener(activity));
                // The two buttons get ripple backgrounds with the 0 and 8 dp arguments swapped
                // between them.
                cancelButton.setBackgroundDrawable(DrawableFactory.createRippleDrawable(0.0f, PanelUtils.dpToPx(8.0f)));
                closeButton.setBackgroundDrawable(DrawableFactory.createRippleDrawable(PanelUtils.dpToPx(8.0f), 0.0f));
            }
            ChargingImproverActivity.showDialogSafely(activity.closeDialog);
            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_DisableAlert_Show", "from", activity.fromSource);
        }
    }
}
