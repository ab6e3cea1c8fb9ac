package com.dorsaria.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

/**
 * Ends the result badge's slide-in of TriviaQuizActivity.showResult by posting the answer reveal.
 */
final class TriviaAnswerAnimatorListener extends AnimatorListenerAdapter {

    final TriviaQuizActivity activity;
    private final boolean correct;

    TriviaAnswerAnimatorListener(TriviaQuizActivity activity, boolean correct) {
        this.activity = activity;
        this.correct = correct;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // The Handler posts to the looper of the thread running onAnimationEnd.
        new Handler().postDelayed(new AnswerRevealRunnable(this, correct), 360);
    }
}
