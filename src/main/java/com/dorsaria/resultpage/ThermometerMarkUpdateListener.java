/*
 * Moves the thermometer mark linearly from startY to the end offset passed in as offset; with a
 * startY of 0 and an offset of 120, the halfway point gives 60 px.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class ThermometerMarkUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CpuCoolerResultController page;
    private final float offset;
    private final float startY;

    ThermometerMarkUpdateListener(CpuCoolerResultController page, float offset, float startY) {
        this.page = page;
        this.offset = offset;
        this.startY = startY;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float endY = this.offset;
        float startY = this.startY;
        float fraction = (Float) valueAnimator.getAnimatedValue();
        page.thermometerMarkView.setTranslationY(startY + ((endY - startY) * fraction));
    }
}
