/*
 * Lets a horizontal swipe drag the whole layout and finish the screen. onInterceptTouchEvent
 * leaves touches to the children until the finger moves sideways further than the touch slop. From
 * then on onTouchEvent moves the layout with the finger. On release or cancel it snaps the layout
 * back and calls the listener if the drag passed a third of the width in either direction.
 */
package com.bravoria.chargingad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Follows a horizontal swipe; released past a third of its width it tells the listener to finish,
 * otherwise it slides back.
 */
public class SlidingFinishRelativeLayout extends RelativeLayout {
    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private OnSlidingFinishListener listener;
    private final int touchSlop;
    private float downX;
    private boolean sliding;

    public SlidingFinishRelativeLayout(Context context) {
        this(context, null);
    }

    public SlidingFinishRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingFinishListener(OnSlidingFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            sliding = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawX() - downX) > touchSlop) {
            sliding = true;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dx is measured from downX, which the intercept step or an unclaimed ACTION_DOWN sets.
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                // getWidth()/3 is integer division: for width 900 the threshold is 300, so a
                // release at dx 320 or -320 finishes, while exactly 300 only snaps back.
                if (Math.abs(dx) > getWidth() / 3 && listener != null) {
                    listener.onSlidingFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
