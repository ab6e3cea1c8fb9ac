/*
 * Draws a TextView through a horizontal clip centred on the view. The clip grows as revealFraction
 * rises from 0 to 1, and a translucent white band is then drawn across the view while
 * flashFraction runs from 0 to 1. Each animator only updates its fraction and invalidates; draw()
 * turns the two fractions into geometry. prepare() must come before startReveal() or the button is
 * already fully shown.
 */
package com.dorsaria.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button that is revealed from its middle outwards and then swept by a flash of light.
 */
public class RevealFlashButton extends TextView {
    /**
     * Durations are read when an animation is built, so a setter only affects the next start.
     */
    private int revealDuration = 300;
    private int flashDuration = 600;
    /**
     * 1 means fully shown, which is the default when prepare() is not called.
     */
    private float revealFraction = 1f;
    /**
     * Any negative value means no flash band is drawn.
     */
    private float flashFraction = -1f;
    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RevealFlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashPaint.setColor(0x66FFFFFF);
    }

    public void setRevealDuration(int duration) {
        revealDuration = duration;
    }

    public void setFlashDuration(int duration) {
        flashDuration = duration;
    }

    /** Hides the button until startReveal. */
    public void prepare() {
        revealFraction = 0f;
        invalidate();
    }

    public void startReveal() {
        ValueAnimator reveal = ValueAnimator.ofFloat(0f, 1f).setDuration(revealDuration);
        reveal.addUpdateListener(animation -> {
            revealFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        reveal.start();
    }

    public void startFlash() {
        ValueAnimator flash = ValueAnimator.ofFloat(0f, 1f).setDuration(flashDuration);
        flash.addUpdateListener(animation -> {
            // On the last frame the fraction resets to -1, so the band disappears instead of
            // resting at the right edge.
            flashFraction = animation.getAnimatedFraction() < 1f ? (float) animation.getAnimatedValue() : -1f;
            invalidate();
        });
        flash.start();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        float shown = width * revealFraction;
        canvas.save();
        // Example: width 200 and revealFraction 0.5 give shown 100 and a clip from 50 to 150.
        canvas.clipRect((width - shown) / 2, 0, (width + shown) / 2, getHeight());
        super.draw(canvas);
        if (flashFraction >= 0f) {
            float band = width / 5f;
            // The band moves from fully off the left edge to the right edge. For width 200 the
            // band is 40, so x runs from -40 to 200.
            float x = -band + (width + band) * flashFraction;
            canvas.drawRect(x, 0, x + band, getHeight(), flashPaint);
        }
        // Because the band is drawn inside the clip, it never shows outside the revealed part.
        canvas.restore();
    }
}
