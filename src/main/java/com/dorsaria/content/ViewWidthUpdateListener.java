/*
 * Resizes one given view on every animation frame to the animated value; the choice reveal uses it
 * to widen the chosen side's background bar.
 */
package com.dorsaria.content;

import android.animation.ValueAnimator;
import android.view.View;

final class ViewWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final WouldYouRatherActivity activity;
    private final View view;

    ViewWidthUpdateListener(final WouldYouRatherActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {

        // The cast needs an integer animator, such as one made by ValueAnimator.ofInt.
        int bgWidth = (int) animation.getAnimatedValue();
        WouldYouRatherActivity.setViewWidth(view, bgWidth);
    }

}
