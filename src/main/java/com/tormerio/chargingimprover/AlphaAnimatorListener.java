/*
 * Fades the activity's scan background: each animation frame's value becomes its alpha, so the
 * owning animator sets the fade's range and timing.
 */
package com.tormerio.chargingimprover;

import android.animation.ValueAnimator;

final class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final ChargingImproverActivity activity;

    AlphaAnimatorListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {

        // The cast needs an animator built from float values.
        float alpha = (float) animation.getAnimatedValue();
        activity.scanBackground.setAlpha(alpha);
    }
}
