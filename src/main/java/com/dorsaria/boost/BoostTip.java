/*
 * A full-screen tip overlay that fades its icon out over 1.5 seconds and then asks TipManager to
 * dismiss it, posting a finished event at once. Every touch is checked in dispatchTouchEvent
 * before normal delivery. A finger lifted outside the bubble's on-screen bounds starts the fade,
 * and one lifted inside only logs. Clicks on the got-it button or the bubble also start the fade.
 * Each caller shown here disables the got-it button right after the fade starts.
 */
package com.dorsaria.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.tormerio.common.event.EventCenter;
import com.tormerio.common.util.Logger;
import com.dorsaria.manager.TipManager;
import com.dorsaria.util.DisplayUtils;

@SuppressLint("ViewConstructor")
public class BoostTip extends FrameLayout implements View.OnClickListener {
    private View tipBubble;
    private View tipIcon;
    private View gotItButton;
    /**
     * Set by the first fadeOut call and never cleared here, so later calls return early and the
     * dismiss and event fire once per instance.
     */
    private boolean fading;

    protected BoostTip() {
        super(null);
    }

    public void fadeOut() {
        if (fading) {
            return;
        }
        fading = true;

        // The dismiss waits for the icon fade to end, while the finished event below is posted
        // immediately without waiting for the animation.
        tipIcon.animate().alpha(0).setDuration(1500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TipManager.getInstance().dismiss();
            }
        }).start();
        EventCenter.post("event_boost_tip_finished");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        int[] bubbleLocation = new int[2];

        // The bubble's on-screen location and size build the box that the touch's raw
        // coordinates are tested against.
        tipBubble.getLocationOnScreen(bubbleLocation);
        int leftBubble = bubbleLocation[0];
        int rightBubble = bubbleLocation[0] + tipBubble.getWidth();
        int topBubble = bubbleLocation[1];
        int bottomBubble = bubbleLocation[1] + tipBubble.getHeight();

        // Only ACTION_UP acts; ACTION_DOWN and any other action, such as MOVE or CANCEL, changes
        // nothing here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // The bounds are inclusive, so for a bubble at x 100 with width 50, rawX values
                // from 100 through 150 count as inside.
                if (rawX >= leftBubble && rawX <= rightBubble && rawY >= topBubble && rawY <= bottomBubble) {
                    Logger.log("Boost.Alert", "finger up in Dismiss");
                } else {
                    fadeOut();
                    gotItButton.setClickable(false);
                }
                break;
        }

        // The event is passed on in every case, so child views still receive it after the check
        // above.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v == gotItButton) {
            fadeOut();
            gotItButton.setClickable(false);
        } else if (v == tipBubble) {
            fadeOut();
            gotItButton.setClickable(false);
        } else if (v == tipIcon) {//do nothing
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log("Boost.Alert", "onTOuchEvent receive");
        return super.onTouchEvent(event);
    }
}
