/*
 * Runs the given callback when the animator reports an end, which for Animator includes a cancel;
 * a null callback is skipped, and the view is only stored.
 */
package com.dorsaria.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircleAnimationEndListener extends AnimatorListenerAdapter {
    final CircleView view;
    final Runnable runnable;

    public CircleAnimationEndListener(final CircleView view, final Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (this.runnable != null) {
            this.runnable.run();
        }
    }
}
