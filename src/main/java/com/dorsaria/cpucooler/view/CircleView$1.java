package com.dorsaria.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircleView$1 extends AnimatorListenerAdapter {
    final CircleView view;
    final Runnable runnable;

    public CircleView$1(final CircleView view, final Runnable runnable) {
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
