/*
 * Draws six fading bubbles that rise in a loop while the popup flag is on. bubbleAnimator moves
 * rise from 0 to 1 every four seconds, but it is only built here, so the owner must start it.
 * popupAnimator fades all bubbles in over 600 ms each time the flag is turned on. Both animators
 * trigger redraws, and onDraw works out every bubble from rise and alpha.
 */
package com.bravoria.chargingad.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bubbles rising from the bottom while charging. bubbleAnimator moves them; popupAnimator fades
 * them in when charging starts.
 */
public class ChargingBubbleView extends View {
    static final int BUBBLES = 6;
    public Animator popupAnimator;
    public Animator bubbleAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean popupBubble;
    private float rise;
    /**
     * Overall fade factor multiplied into each bubble's alpha; it stays at 1 until a popup
     * animation runs.
     */
    private float alpha = 1.0f;

    public ChargingBubbleView(Context context) {
        this(context, null);
    }

    public ChargingBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(4000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rise = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        bubbleAnimator = animator;
    }

    public void setPopupBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPopupBubbleFlag(boolean popup) {
        popupBubble = popup;
        if (popupAnimator != null) {
            popupAnimator.cancel();
        }
        if (popup) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(600L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            popupAnimator = animator;
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!popupBubble) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float radius = width / 40.0f;
        int baseAlpha = Color.alpha(paint.getColor());
        for (int i = 0; i < BUBBLES; i++) {
            // Each bubble runs a fixed i/6 of a cycle ahead of rise. For rise 0.5 and i 1 the
            // phase is 0.667, so that bubble is drawn at x = width/4 and y = height/3, with a
            // third of its alpha and radius width/20.
            float phase = (rise + (float) i / BUBBLES) % 1.0f;
            paint.setAlpha((int) (baseAlpha * alpha * (1.0f - phase)));
            canvas.drawCircle(width * (i + 0.5f) / BUBBLES, height * (1.0f - phase), radius * (1 + i % 3), paint);
        }
        // setAlpha changes the paint's colour, so restoring it keeps baseAlpha from shrinking on
        // the next frame.
        paint.setAlpha(baseAlpha);
    }
}
