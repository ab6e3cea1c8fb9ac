/*
 * Update listener that copies the animated value straight into the guide info view's alpha, used
 * for the 3200 ms fade on card content.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class GuideInfoAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CpuCoolerResultController page;

    GuideInfoAlphaUpdateListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float alpha = (Float) valueAnimator.getAnimatedValue();
        page.guideInfoView.setAlpha(alpha);
    }
}
