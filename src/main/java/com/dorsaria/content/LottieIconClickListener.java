/*
 * Click handler for the panel's content icon. It flags the open flashlight activity, if there is
 * one, as having launched content, then opens the quiz or would-you-rather screen for the icon's
 * type and logs the click. The enable flag is read again at click time, so a type that was
 * disabled after the icon appeared opens nothing.
 */
package com.dorsaria.content;

import android.view.View;

import com.dorsaria.charging.EventLogger;
import com.dorsaria.ledflashlight.FlashlightActivity;

final class LottieIconClickListener implements View.OnClickListener {
    private final IconType type;
    private final LottieIconController controller;

    LottieIconClickListener(LottieIconController controller, IconType type) {
        this.controller = controller;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        IconType iconType = type;
        FlashlightActivity openActivity = FlashlightActivity.getInstance();
        if (openActivity != null) {
            openActivity.contentLaunched = true;
        }
        if (iconType == IconType.QUIZ && ContentConfig.isQuizEnabled()) {
            TriviaQuizActivity.launch(controller.activity);
            EventLogger.logEvent("Flashlight_Quiz_Icon_Clicked");
        } else if (iconType == IconType.RATHER && ContentConfig.isRatherEnabled()) {
            WouldYouRatherActivity.launch(controller.activity);
            EventLogger.logEvent("Flashlight_Rather_Icon_Cilcked");
        }
    }
}
