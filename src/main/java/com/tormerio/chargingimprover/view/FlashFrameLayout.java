/*
 * Pulses the whole layout's alpha from 1 to 0.6 and back every 1.2 seconds, without end, until
 * stopFlash cancels it and puts the opacity back to full.
 */
package com.tormerio.chargingimprover.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that pulses to draw the eye to its button while flashing.
 */
public class FlashFrameLayout extends FrameLayout {
    private ObjectAnimator flashAnimator;

    public FlashFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFlash() {
        // Cancels any running animator first, so a repeated start never leaves two animators
        // driving alpha.
        stopFlash();
        flashAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.6f, 1f);
        flashAnimator.setDuration(1200L);
        flashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flashAnimator.start();
    }

    public void stopFlash() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator = null;
            // Cancel leaves alpha wherever the pulse stopped, so it is reset to 1 here.
            setAlpha(1f);
        }
    }
}
