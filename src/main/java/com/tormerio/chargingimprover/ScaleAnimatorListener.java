/*
 * Scales the end image uniformly with each animation frame's value on both axes. The cast needs an
 * animator built from float values.
 */
package com.tormerio.chargingimprover;

import android.animation.ValueAnimator;

final class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final ChargingImproverActivity activity;

    ScaleAnimatorListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {

        float val = (float) animation.getAnimatedValue();
        activity.endImage.setScaleX(val);
        activity.endImage.setScaleY(val);
    }
}
