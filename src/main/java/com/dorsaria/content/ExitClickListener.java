/*
 * Handles a tap on the would-you-rather exit control: it logs an analytics event first, then asks
 * the activity to play its exit animation.
 */
package com.dorsaria.content;

import android.view.View;

import com.dorsaria.charging.EventLogger;

final class ExitClickListener implements View.OnClickListener {

    private final WouldYouRatherActivity activity;

    ExitClickListener(final WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        EventLogger.logEvent("Flashlight_Rather_Exit");
        activity.playExitAnimation();
    }

}
