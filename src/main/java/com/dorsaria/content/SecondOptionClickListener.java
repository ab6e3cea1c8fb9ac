/*
 * Handles a tap on the second would-you-rather option. Both option texts stop taking clicks so
 * only one choice counts, the first text is dimmed, and the activity animates the second option's
 * icon.
 */
package com.dorsaria.content;

import android.view.View;

import com.dorsaria.ledflashlight.panel.R;

final class SecondOptionClickListener implements View.OnClickListener {

    private final WouldYouRatherActivity activity;

    SecondOptionClickListener(final WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.choice1Text.setClickable(false);
        activity.choice2Text.setClickable(false);

        activity.choice1Text.setTextColor(activity.getResources().getColor(R.color.white_alpha_50));

        activity.animateChoiceSelected(false, activity.choice2Icon);
    }

}
