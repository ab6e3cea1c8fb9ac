/*
 * Moves the result page's slide view down by the animated value while fading it out in proportion
 * to the given distance.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class SlideFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ResultPage page;
    private final int slideDistance;

    SlideFadeUpdateListener(ResultPage resultPage, int distance) {
        this.page = resultPage;
        this.slideDistance = distance;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ResultPage localPage = this.page;
        int containerDistance = this.slideDistance;
        float progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Alpha falls linearly with the value: with a distance of 100, a value of 50 gives alpha
        // 0.5 and a value of 100 gives alpha 0.
        localPage.slideView.setAlpha(1.0f - (progress / ((float) containerDistance)));
        localPage.slideView.setTranslationY(progress);
    }
}
