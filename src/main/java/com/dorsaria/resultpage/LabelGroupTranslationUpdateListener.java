/*
 * Update listener that slides the temperature label container from 0 to a fixed Y offset in
 * proportion to the animated value; for example, halfway along a -620 px offset it sits at -310
 * px.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class LabelGroupTranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CpuCoolerResultController page;
    private final float offset;

    LabelGroupTranslationUpdateListener(CpuCoolerResultController page, float offset) {
        this.page = page;
        this.offset = offset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float finalY = this.offset;
        float fraction = (Float) valueAnimator.getAnimatedValue();
        page.labelSizeContainer.setTranslationY(fraction * finalY);
    }
}
