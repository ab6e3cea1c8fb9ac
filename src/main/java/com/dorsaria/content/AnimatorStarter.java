/*
 * Wraps an AnimatorSet in a Runnable whose run starts it, so the start can be posted to a handler
 * or delayed.
 */
package com.dorsaria.content;

import android.animation.AnimatorSet;

final class AnimatorStarter implements Runnable {

    private final AnimatorSet animatorSet;

    private AnimatorStarter(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    static Runnable create(AnimatorSet animatorSet) {
        return new AnimatorStarter(animatorSet);
    }

    @Override
    public final void run() {
        animatorSet.start();
    }
}
