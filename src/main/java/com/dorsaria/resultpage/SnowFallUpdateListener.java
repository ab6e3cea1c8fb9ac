/*
 * Positions, rotates and fades the three falling snow views on each frame of the shared snow
 * animator. Each flake has its own duration, so its progress is the shared fraction scaled by
 * snowFallDuration and divided by that duration. Alpha follows the flake's own timeline in elapsed
 * play time.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class SnowFallUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final CpuCoolerResultController page;

    SnowFallUpdateListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        for (int i = 0; i < 3; i++) {
            // Example: for the middle flake, 1280/1120 makes percent reach about 1.14 at the end,
            // so it travels beyond its end Y; the right flake's percent runs exactly from 0 to 1.
            float percent = (valueAnimator.getAnimatedFraction() * ((float) page.snowFallDuration)) / ((float) CpuCoolerResultController.snowFallDurations[i]);
            page.snowViews[i].setTranslationY(page.snowStartYs[i] + ((page.snowEndYs[i] - page.snowStartYs[i]) * percent));
            page.snowViews[i].setRotation(CpuCoolerResultController.snowStartRotations[i] + (percent * CpuCoolerResultController.snowRotationSpeeds[i]));
            // Fade in, move to the end alpha, then fade out over the rest of the fall
            long playTime = valueAnimator.getCurrentPlayTime();
            // Example for the right flake: at 180 ms alpha is 180 * 0.7 / 360 = 0.35; from 360 to
            // 480 ms it holds at 0.7 because both alpha tables match; at 880 ms it is 0.7 * (1 -
            // 400/800) = 0.35.
            if (playTime < CpuCoolerResultController.fadeInEndTimes[i]) {
                page.snowViews[i].setAlpha((((float) playTime) * CpuCoolerResultController.snowMaxAlphas[i]) / ((float) CpuCoolerResultController.fadeInEndTimes[i]));
            } else if (playTime < CpuCoolerResultController.fadeHoldEndTimes[i]) {
                page.snowViews[i].setAlpha(CpuCoolerResultController.snowMaxAlphas[i] + ((((CpuCoolerResultController.snowEndAlphas[i] - CpuCoolerResultController.snowMaxAlphas[i]) * ((float) (playTime - CpuCoolerResultController.fadeInEndTimes[i]))) / ((float) (CpuCoolerResultController.fadeHoldEndTimes[i] - CpuCoolerResultController.fadeInEndTimes[i])))));
            } else if (playTime < CpuCoolerResultController.snowFallDurations[i]) {
                page.snowViews[i].setAlpha(CpuCoolerResultController.snowEndAlphas[i] * (1.0f - (((float) (playTime - CpuCoolerResultController.fadeHoldEndTimes[i])) / ((float) (CpuCoolerResultController.snowFallDurations[i] - CpuCoolerResultController.fadeHoldEndTimes[i])))));
            } else {
                page.snowViews[i].setAlpha(0.0f);
            }
        }
    }
}
