/*
 * Grows the thermometer from nothing by setting its alpha and both scales to the animated value,
 * so it fades in and scales up together.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class ThermometerScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CpuCoolerResultController page;

    ThermometerScaleUpdateListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        page.thermometerView.setAlpha(fraction);
        page.thermometerView.setScaleX(fraction);
        page.thermometerView.setScaleY(fraction);
    }
}
