package com.dorsaria.content;

import android.view.View;

import com.dorsaria.charging.EventLogger;

/**
 * Logs the quiz exit event, then closes through the activity's exit animation.
 */
final class TriviaExitClickListener implements View.OnClickListener {
    private final TriviaQuizActivity activity;

    TriviaExitClickListener(TriviaQuizActivity activityWeakRef) {
        activity = activityWeakRef;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent("Flashlight_Quiz_Exit");
        activity.playExitAnimation();
    }
}
