package com.dorsaria.content;

import android.view.View;

import com.dorsaria.charging.EventLogger;

final class TriviaNextClickListener implements View.OnClickListener {

    private final TriviaQuizActivity activity;

    TriviaNextClickListener(TriviaQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent("Flashlight_Quiz_Next_Clicked");
        // Slides the question and answers left over 230 ms, then swaps in the next quiz and slides
        // them in from the right over 230 ms. The QuizWire ad is offered at 460 ms, once both moves
        // are done.
        Runnable runnable = () -> activity.showAdOnExit();
        View[] viewsToAnim = new View[] {activity.desText, activity.answerLayout};
        // The prompt's current width, so the views move by a full width.
        float offScreenDx = activity.desText.getWidth();
        Runnable lastStep = new TriviaRefresher(activity);
        for (View v : viewsToAnim) {
            v.animate().cancel();
            v.animate().translationX(-offScreenDx).alpha(0F).setDuration(230L).start();
        }
        viewsToAnim[0].postDelayed(new ViewSlideInRunnable(lastStep, viewsToAnim, offScreenDx), 230L);
        viewsToAnim[0].postDelayed(new NullSafeRunnable(runnable), 460L);
        activity.nextButton.setVisibility(View.GONE);
        activity.hintViews[1].setVisibility(View.VISIBLE);
    }
}
