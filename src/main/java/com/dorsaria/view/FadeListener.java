/*
 * Finishes the white overlay fades that LightSwitchView's handler starts with messages 3 and 4. On
 * start it paints the overlay white. On end it hides the overlay and sends message 0 after a
 * fade-in, which turns the light on, or message 2 after a fade-out, which turns it off and resets
 * the switch.
 */
package com.dorsaria.view;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.dorsaria.ledflashlight.FlashlightActivity;

final class FadeListener implements Animation.AnimationListener {

    final LightSwitchView view;
    final boolean fadeIn;

    FadeListener(LightSwitchView view, boolean fadeIn) {
        this.view = view;
        this.fadeIn = fadeIn;
    }

    public void onAnimationEnd(Animation animation) {
        FlashlightActivity.getInstance().flashOverlay.setVisibility(View.INVISIBLE);
        Message msg = new Message();
        if (fadeIn) {
            msg.what = 0;
        } else {
            msg.what = 2;
        }
        this.view.uiHandler.sendMessage(msg);
        this.view.postInvalidate();
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        FlashlightActivity.getInstance().flashOverlay.setBackgroundColor(Color.WHITE);
        this.view.postInvalidate();
    }

}
