/*
 * Sets the CircleView progress angle to 0 to 360 degrees in step with the animation fraction and
 * redraws, so the arc grows clockwise from its start angle.
 */
package com.dorsaria.cpucooler.view;

import android.animation.ValueAnimator;

public final class CircleSweepListener implements ValueAnimator.AnimatorUpdateListener {
    private final CircleView circle;

    public CircleSweepListener(final CircleView circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        this.circle.sweepAngle = valueAnimator.getAnimatedFraction() * 360.0f;
        this.circle.invalidate();
    }
}
