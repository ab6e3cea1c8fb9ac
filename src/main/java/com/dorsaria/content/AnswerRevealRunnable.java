/*
 * Runs after a trivia answer is revealed: it hides the activity's third hint view and, only when
 * the answer was correct, fires a click on the first hint view.
 */
package com.dorsaria.content;

import android.view.View;

final class AnswerRevealRunnable implements Runnable {

    private final TriviaAnswerAnimatorListener adapter;
    private final boolean correct;

    AnswerRevealRunnable(final TriviaAnswerAnimatorListener adapter, final boolean correct) {
        this.adapter = adapter;
        this.correct = correct;
    }

    @Override
    public final void run() {
        boolean correct = this.correct;

        adapter.activity.hintViews[2].setVisibility(View.INVISIBLE);
        if (correct) {
            adapter.activity.hintViews[0].performClick();
        }
    }
}
