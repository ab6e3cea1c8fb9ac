/*
 * Shows the manager's next trivia quiz in the activity; null is passed on when no quiz is loaded.
 */
package com.dorsaria.content;

final class TriviaRefresher implements Runnable {
    private final TriviaQuizActivity activity;

    TriviaRefresher(TriviaQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showQuestion(ContentManager.getInstance().nextTriviaQuiz());
    }
}
