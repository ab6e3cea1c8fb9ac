/*
 * Applies each animated alpha to either the result page's alternate view or its default view.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class DualViewAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    private final ResultPage page;

    DualViewAlphaListener(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ResultPage localPage = this.page;
        float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // The flag is read on every frame, so flipping it mid-animation moves the rest of the fade
        // to the other view.
        if (localPage.showAlternateView) {
            localPage.alternateView.setAlpha(alpha);
        } else {
            localPage.defaultView.setAlpha(alpha);
        }
    }
}
