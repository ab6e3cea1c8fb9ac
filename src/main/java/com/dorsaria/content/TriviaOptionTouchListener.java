/*
 * Resolves a trivia answer when a finger lifts from an option. It logs the tap, shows the option's
 * answer icon, and compares the touched index with the quiz's correct index to style the option as
 * right or wrong, also revealing the correct option on a miss. The touch x position is handed to
 * the activity's entry animation for each highlight. Afterwards every option loses its touch
 * listener, so each quiz is answered once.
 */
package com.dorsaria.content;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dorsaria.charging.EventLogger;
import com.dorsaria.ledflashlight.panel.R;

/**
 * A listener for touches on the trivia quiz option views.
 */
final class TriviaOptionTouchListener implements View.OnTouchListener {

    private final TriviaQuizActivity activity;
    private final int index;
    private final TriviaQuiz quiz;
    /**
     * Number of option layouts to lock after answering. The activity's per-option arrays must hold
     * at least this many entries and at least correctChoice + 1.
     */
    private final int choiceCount;

    TriviaOptionTouchListener(final TriviaQuizActivity activity, final int index,
                              final TriviaQuiz quiz, final int choiceCount) {
        this.activity = activity;
        this.index = index;
        this.quiz = quiz;
        this.choiceCount = choiceCount;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final int index = this.index;
        int choiceCount = this.choiceCount;

        final int ACTION_BUTTON_RELEASE = MotionEvent.ACTION_UP;
        // Only the release acts. Down and move events are still consumed by returning true, which
        // keeps the rest of the gesture coming to this listener.
        if (event.getAction() == ACTION_BUTTON_RELEASE) {
            int correctChoice = quiz.correctChoice;

            float eventX = event.getX();

            EventLogger.logEvent("DesktopTips_TriviaQuiz_OptionButton_Click");
            activity.answerIcons[index].setVisibility(View.VISIBLE);
            // On a hit, only the touched option is styled and animated, and the first hint gives
            // way to the second. On a miss, both the touched and the correct option are styled so
            // the player sees the right answer, and the hints swap the other way.
            if (index == correctChoice) {
                EventLogger.logEvent("DesktopTips_TriviaQuiz_AnswerAnalysis", "Type", "Yes");
                activity.answerBgLayouts[index].setBackgroundResource(R.drawable.content_answer_select_bg_drawable);
                activity.answerBgs[index].setVisibility(View.VISIBLE);
                activity.answerBgIcons[index].setVisibility(View.VISIBLE);
                activity.answerBgs[index].setBackgroundResource(R.drawable.trivia_item_right);
                activity.answerBgIcons[index].setBackgroundResource(R.drawable.trivia_item_right_icon);
                activity.answerTexts[index].setTextColor(Color.parseColor("#FFFFFF"));

                TriviaQuizActivity.animateIn(activity.answerBgs[index], activity.answerBgIcons[index], eventX);
                activity.showResult(true);
                activity.hintViews[0].setVisibility(View.GONE);
                activity.hintViews[1].setVisibility(View.VISIBLE);
            } else {
                EventLogger.logEvent("DesktopTips_TriviaQuiz_AnswerAnalysis", "Type", "No");
                activity.answerBgs[index].setVisibility(View.VISIBLE);
                activity.answerBgs[correctChoice].setVisibility(View.VISIBLE);
                activity.answerBgIcons[index].setVisibility(View.VISIBLE);
                activity.answerBgIcons[correctChoice].setVisibility(View.VISIBLE);
                activity.answerBgs[index].setBackgroundResource(R.drawable.trivia_item_wrong);
                activity.answerBgIcons[index].setBackgroundResource(R.drawable.trivia_item_wrong_icon);
                activity.answerBgLayouts[index].setBackgroundResource(R.drawable.content_answer_select_bg_drawable);
                activity.answerBgLayouts[correctChoice].setBackgroundResource(R.drawable.content_answer_select_bg_drawable);
                activity.answerTexts[index].setTextColor(Color.parseColor("#FFFFFF"));
                activity.answerBgs[correctChoice].setBackgroundResource(R.drawable.trivia_item_right);
                activity.answerBgIcons[correctChoice].setBackgroundResource(R.drawable.trivia_item_right_icon);
                activity.answerTexts[correctChoice].setTextColor(Color.parseColor("#FFFFFF"));

                // Both highlights start from the same x, taken from the touch on the wrong option.
                TriviaQuizActivity.animateIn(activity.answerBgs[index], activity.answerBgIcons[index], eventX);
                TriviaQuizActivity.animateIn(activity.answerBgs[correctChoice], activity.answerBgIcons[correctChoice], eventX);
                activity.showResult(false);
                activity.hintViews[0].setVisibility(View.VISIBLE);
                activity.hintViews[1].setVisibility(View.GONE);
            }

            // disable further user touches
            for (int i = 0; i < choiceCount; i++) {
                activity.answerLayouts[i].setClickable(false);
                activity.answerLayouts[i].setOnTouchListener(null);
            }
        }
        // Returns true for every action, so the option view never handles the touch itself.
        return true;
    }

}
