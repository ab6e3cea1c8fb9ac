/*
 * Listener attached to the fade-in animator in ScanAnimationEndListener. It makes the end image
 * visible as soon as that animator starts and ignores every other animation event.
 */
package com.tormerio.chargingimprover;

import android.animation.Animator;
import android.view.View;

final class EndImageShowListener implements Animator.AnimatorListener {
    final ChargingImproverActivity activity;

    EndImageShowListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        activity.endImage.setVisibility(View.VISIBLE);
    }
}
