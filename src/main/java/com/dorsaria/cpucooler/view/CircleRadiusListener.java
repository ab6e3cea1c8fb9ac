/*
 * Runs each frame of the CircleView expand animation. The radius grows from baseRadius to 1.35
 * times baseRadius, arcBounds is re-centred on the new radius, both paints fade, and the view
 * redraws.
 */
package com.dorsaria.cpucooler.view;

import android.animation.ValueAnimator;

public final class CircleRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    private final CircleView circle;

    public CircleRadiusListener(final CircleView circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float animatedFraction = valueAnimator.getAnimatedFraction();
        circle.radius = circle.baseRadius * (animatedFraction * 0.35f + 1.0f);
        circle.arcBounds.set(circle.getWidth() / 2 - circle.radius, circle.getHeight() / 2 - circle.radius, circle.getWidth() / 2 + circle.radius, circle.getHeight() / 2 + circle.radius);
        // Alpha falls from 255 to 0 as the fraction rises. Once it reaches 235 or less it is cut
        // to 30%, so only the first frames (fraction below about 0.075) stay near opaque. For
        // example, fraction 0.5 gives 127, which becomes 38.
        int alpha = (int)((1.0f - animatedFraction) * 255.0f);
        if (alpha <= 235) {
            alpha = (int)(alpha * 0.3f);
        }
        circle.trackPaint.setAlpha(alpha);
        circle.progressPaint.setAlpha(alpha);
        this.circle.invalidate();
    }
}
