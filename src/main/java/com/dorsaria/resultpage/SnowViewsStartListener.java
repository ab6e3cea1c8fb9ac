/*
 * When the animator starts, after its 700 ms delay, makes the three snow views visible and sets
 * their starting Y and rotation, so the first frame begins from a known state.
 */
package com.dorsaria.resultpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SnowViewsStartListener extends AnimatorListenerAdapter {
    final CpuCoolerResultController page;

    SnowViewsStartListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        for (int i = 0; i < 3; i++) {
            page.snowViews[i].setVisibility(View.VISIBLE);
            page.snowViews[i].setTranslationY(page.snowStartYs[i]);
            page.snowViews[i].setRotation(CpuCoolerResultController.snowStartRotations[i]);
        }
    }
}
