/*
 * End listener for the thermometer mark animation. It fades in the label and, 260 ms later, starts
 * the OK button reveal through RevealButtonRunnable, which reaches the controller through this
 * listener's page field.
 */
package com.dorsaria.resultpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class LabelRevealEndListener extends AnimatorListenerAdapter {
    final CpuCoolerResultController page;

    LabelRevealEndListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        page.showLabel(true);
        page.handler.postDelayed(new RevealButtonRunnable(this), 260);
    }
}
