/*
 * Draws five semi-transparent white circles that climb from the bottom to the top, each in 2.4
 * seconds, and schedules its own next frame from onDraw. Nothing is drawn before startAnimation.
 * Setting stopped ends the loop, because onDraw then returns before posting another frame.
 */
package com.tormerio.chargingreport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bubbles rising through the battery from startAnimation() until stopped is set.
 */
public class BubbleAnimationView extends View {
    private static final int BUBBLES = 5;
    private static final long RISE_MILLIS = 2400L;

    public boolean stopped;
    private long startTime = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
    }

    public void startAnimation() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0 || stopped) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // The diameter is a tenth of the width, which is half of each bubble's fifth-wide column.
        float radius = getWidth() / 20f;
        for (int i = 0; i < BUBBLES; i++) {
            // Each bubble starts a fifth of a rise after the one before and keeps its own column.
            float progress = ((elapsed + i * RISE_MILLIS / BUBBLES) % RISE_MILLIS) / (float) RISE_MILLIS;
            float x = getWidth() * (i + 0.5f) / BUBBLES;
            // At elapsed 600 ms, bubble 1 gets (600 + 480) % 2400 = 1080, so progress is 0.45 and
            // it sits 55% of the height down from the top.
            float y = getHeight() - progress * getHeight();
            canvas.drawCircle(x, y, radius, paint);
        }
        // A 16 ms delay gives about 60 frames a second.
        postInvalidateDelayed(16);
    }
}
