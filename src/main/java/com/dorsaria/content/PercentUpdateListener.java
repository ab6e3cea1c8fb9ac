/*
 * Writes each animation frame's value to the number view followed by a percent sign, so 42 becomes
 * "42%". The animator must produce Integer values.
 */
package com.dorsaria.content;

import android.animation.ValueAnimator;

final class PercentUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RaceLampNumTextView textView;

    PercentUpdateListener(RaceLampNumTextView raceLampNumTextView) {
        textView = raceLampNumTextView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        textView.setText(String.valueOf((((Integer) animation.getAnimatedValue()).intValue() + "%")));
    }
}
