/*
 * Draws an 8x8 grid of white squares whose opacities pulse independently. startTwinkle gives each
 * cell a random phase offset and period, then starts an endlessly repeating animator. On every
 * frame, the animator works out each cell's alpha from the uptime clock into alphaMatrix and
 * invalidates. onDraw paints the grid from alphaMatrix using the size cached by onMeasure. Until
 * startTwinkle runs, every alpha is 0 and the grid is invisible.
 */
package com.dorsaria.cpucooler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import com.dorsaria.ledflashlight.panel.R;

public class CpuScanTwinkleView extends View {
    private int[][] alphaMatrix;
    private int[][] phaseMatrix;
    private int[][] delayMatrix;
    private Paint paint;
    private float squareMargin;
    private float viewWidth;
    private float viewHeight;
    private ValueAnimator twinkleAnimator;

    public CpuScanTwinkleView(final Context context, final AttributeSet set) {
        super(context, set);
        this.squareMargin = context.getResources().getDimensionPixelSize(R.dimen.cpu_square_margin);
        this.alphaMatrix = new int[8][8];
        this.phaseMatrix = new int[8][8];
        this.delayMatrix = new int[8][8];
        (this.paint = new Paint()).setStyle(Paint.Style.FILL);
        this.paint.setColor(-1);
        this.paint.setAntiAlias(true);
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // 8x8 grid of squares separated by squareMargin
        final float squareWidth = (this.viewWidth - this.squareMargin * 7.0f) / 8.0f;
        final float squareHeight = (this.viewHeight - this.squareMargin * 7.0f) / 8.0f;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.paint.setAlpha(this.alphaMatrix[i][j]);
                final float top = (this.squareMargin + squareHeight) * i;
                canvas.drawRect((this.squareMargin + squareWidth) * j, top, (this.squareMargin + squareWidth) * j + squareWidth, top + squareHeight, this.paint);
            }
        }
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is cached for onDraw to use.
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
    }

    /**
     * Each square fades in and out on its own period (delayMatrix, 600 to 1400 ms) from its own
     * phase, until stopTwinkle.
     */
    public void startTwinkle() {
        final Random random = new Random();
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                // Phase offset of 0 to 999 ms, so cells do not pulse in step.
                this.phaseMatrix[i][j] = random.nextInt(1000);
                // Period of 600 to 1399 ms per cell.
                this.delayMatrix[i][j] = 600 + random.nextInt(800);
            }
        }
        // The animator works only as a per-frame tick. The listener ignores the animated value and
        // reads the clock instead, so the 1000 ms duration sets only the repeat cycle.
        this.twinkleAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000L);
        this.twinkleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.twinkleAnimator.addUpdateListener(animation -> {
            final long now = SystemClock.uptimeMillis();
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    // Position within the cell's own period, in [0, 1). For example, with now
                    // 5000, offset 200 and period 1000, 5200 % 1000 gives 0.2, and sin(0.2π) ≈
                    // 0.588 gives alpha 149. The sine of π times a value in [0, 1) is never
                    // negative, so alpha stays between 0 and 255 and peaks at mid-period.
                    final float phase = (now + this.phaseMatrix[i][j]) % this.delayMatrix[i][j] / (float) this.delayMatrix[i][j];
                    this.alphaMatrix[i][j] = (int) (255 * Math.sin(Math.PI * phase));
                }
            }
            this.invalidate();
        });
        this.twinkleAnimator.start();
    }

    public void stopTwinkle() {
        // If startTwinkle has not run yet, there is no animator and this does nothing.
        if (this.twinkleAnimator != null) this.twinkleAnimator.cancel();
    }
}
