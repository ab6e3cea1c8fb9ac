/*
 * Starts a 200 ms fade from 0 to 1 on whichever of the page's two views DualViewAlphaListener
 * targets.
 */
package com.dorsaria.resultpage;

import android.animation.ValueAnimator;

final class StartFadeInRunnable implements Runnable {
    private final ResultPage page;

    StartFadeInRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        ResultPage localPage = this.page;
        // Each run builds a new animator, so every call starts an independent fade.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(200);
        animator.addUpdateListener(new DualViewAlphaListener(localPage));
        animator.start();
    }
}
