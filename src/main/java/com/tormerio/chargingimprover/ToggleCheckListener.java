/*
 * Flips the close dialog's check box: each tap inverts the activity's isAnimating flag and swaps
 * the image to match. CloseAlertListener reads the flag to choose between disabling and deferring.
 */
package com.tormerio.chargingimprover;

import android.view.View;
import android.widget.ImageView;

import com.tormerio.chargingreport.R;

final class ToggleCheckListener implements View.OnClickListener {
    private final ChargingImproverActivity activity;
    private final ImageView imageView;

    ToggleCheckListener(ChargingImproverActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View v) {

        if (activity.isAnimating) {
            activity.isAnimating = false;
            imageView.setImageResource(R.drawable.alert_close_select);
        } else {
            activity.isAnimating = true;
            imageView.setImageResource(R.drawable.alert_close_selected);
        }
    }
}
