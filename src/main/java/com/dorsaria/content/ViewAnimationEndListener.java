/*
 * Animator end listener that puts the held view back at zero vertical translation and then runs
 * the optional end action, so the action sees the view in its resting position.
 */
package com.dorsaria.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewAnimationEndListener extends AnimatorListenerAdapter {

    private final View view;
    private final WouldYouRatherActivity activity;
    private final Runnable endAction;

    ViewAnimationEndListener(WouldYouRatherActivity activity, View v, Runnable endAction) {
        this.activity = activity;
        view = v;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setTranslationY(0.0f);
        if (endAction != null) {
            endAction.run();
        }
    }
}
