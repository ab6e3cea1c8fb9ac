/*
 * Copies each frame of a float animator onto the result page's fade view as its alpha, so the
 * animator's range sets the opacity range.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ResultPage page;

    AlphaUpdateListener(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ResultPage localPage = this.page;
        float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        localPage.fadeView.setAlpha(alpha);
    }
}
