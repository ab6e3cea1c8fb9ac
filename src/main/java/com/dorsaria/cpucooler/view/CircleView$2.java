package com.dorsaria.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircleView$2 extends AnimatorListenerAdapter {
    final CircleView view;
    final Runnable runnable;

    /**
     * Like CircleView$1 but with no callback, so the end event is ignored.
     */
    public CircleView$2(final CircleView view) {
        this.view = view;
        this.runnable = null;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (this.runnable != null) {
            this.runnable.run();
        }
    }
}
