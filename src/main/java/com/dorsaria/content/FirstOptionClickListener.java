/*
 * Handles a tap on the first would-you-rather option. Both option texts stop taking clicks so only
 * one choice counts, the second text is dimmed, and the activity animates the first option's icon.
 */
package com.dorsaria.content;

import android.view.View;

import com.dorsaria.ledflashlight.panel.R;

final class FirstOptionClickListener implements View.OnClickListener {

    private final WouldYouRatherActivity activity;

    FirstOptionClickListener(final WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.choice1Text.setClickable(false);
        activity.choice2Text.setClickable(false);

        activity.choice2Text.setTextColor(activity.getResources().getColor(R.color.white_alpha_50));

        activity.animateChoiceSelected(true, activity.choice1Icon);
    }

}
