/*
 * Draws a battery gauge: a scaled battery outline bitmap over a coloured fill whose width tracks a
 * 0 to 100 level, plus an optional charge icon and a press ripple circle. The drawable registers
 * with the shared ChargingManager on construction, and its callbacks feed setProgress and
 * setCharging, which redraw through invalidateSelf. Geometry comes from onBoundsChange, which
 * derives every rectangle from the bounds. A level set before bounds exist is held in
 * pendingProgress and applied there. The public animator, when a caller starts it, sweeps the fill
 * from empty up to the current level.
 */
package com.dorsaria.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tormerio.charging.ChargingManager;

import java.util.Arrays;

public final class BatteryLevelDrawable extends Drawable implements ChargingManager.Listener {
    private final Bitmap batteryBitmap;
    private final Bitmap chargeBitmap;
    private float cornerRadius;
    private Paint redPaint;
    private Paint bitmapPaint;
    private Paint fillPaint;
    private Paint ripplePaint;
    private RectF bitmapBounds;
    private RectF drawBounds;
    private RectF bodyRect;
    private RectF tipRect;
    private Rect iconRect;
    private RectF fillRect;
    private RectF overflowRect;
    private RectF rippleRect;
    private Matrix bitmapMatrix;
    private boolean charging;
    /**
     * Current level in percent; draw and the fill color both follow it.
     */
    private int progress;
    private boolean pressed;
    /**
     * Holds a level received before bounds existed, or -1 when none is waiting.
     */
    private int pendingProgress;
    private int animatedProgress;
    private boolean animating;
    public ValueAnimator animator;

    public BatteryLevelDrawable(final Bitmap batteryBitmap, final Bitmap chargeBitmap) {
        this.redPaint = new Paint();
        this.bitmapBounds = new RectF();
        this.drawBounds = new RectF();
        this.bodyRect = new RectF();
        this.tipRect = new RectF();
        this.iconRect = new Rect();
        this.fillRect = new RectF();
        this.overflowRect = new RectF();
        this.rippleRect = new RectF();
        this.bitmapMatrix = new Matrix();
        this.charging = false;
        this.pendingProgress = -1;
        this.animatedProgress = -1;
        // The animator runs a 700 ms sweep from 0 to 1, and the update listener scales that
        // fraction by the current progress.
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(700L);
        this.bitmapPaint = new Paint(6);
        this.fillPaint = new Paint(6);
        this.fillPaint.setColor(-16711936);
        this.ripplePaint = new Paint(this.bitmapPaint);
        this.ripplePaint.setColor(Color.parseColor("#60000000"));
        this.batteryBitmap = batteryBitmap;
        this.redPaint.setColor(-65536);
        this.chargeBitmap = chargeBitmap;
        this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animator) {
                BatteryLevelDrawable.this.animating = false;
            }

            @Override
            public final void onAnimationStart(final Animator animator) {
                BatteryLevelDrawable.this.animating = true;
            }
        });
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float animatedFraction = valueAnimator.getAnimatedFraction();
                // At fraction 0.5 with progress 80 this gives 40, so the fill grows from empty to
                // the stored level while the stored progress itself stays unchanged.
                BatteryLevelDrawable.this.animatedProgress = (int)(animatedFraction * BatteryLevelDrawable.this.progress);
                BatteryLevelDrawable.this.updateFillRects(BatteryLevelDrawable.this.animatedProgress);
                BatteryLevelDrawable.this.invalidateSelf();
            }
        });
        // Starting the manager and adding this listener makes level and charging updates arrive
        // through the callbacks below; setVisible later undoes or repeats both steps.
        ChargingManager.getInstance().start();
        ChargingManager.getInstance().addListener(this);
    }

    /**
     * Turns a level into the body fill rectangle and, near full, an extra rectangle over the
     * battery tip. width starts as the unfilled share of the body: a 94-wide body at level 50
     * leaves 47, so the fill ends 47 short of the body's right edge.
     */
    private void updateFillRects(final int digit) {
        this.fillRect.set(this.bodyRect);
        float width = this.bodyRect.width() * (100 - digit) / 100.0f;
        // Above this level the fill also covers the narrower tip section.
        if (digit > 90.42553f) {
            // The level is an int, so this branch runs from 91 up. At 95 on a 94-wide body the
            // unfilled 4.7 is taken off the tip's right edge, while the body fill stops a fixed
            // 9.5744705 percent short; the two constants add up to 100.
            this.overflowRect.set(this.tipRect);
            this.overflowRect.right -= width;
            width = this.bodyRect.width() * 9.5744705f / 100.0f;
        }
        else {
            // Below the threshold no tip fill is drawn, so old tip geometry is cleared.
            this.overflowRect.setEmpty();
        }
        this.fillRect.right = this.bodyRect.right - width;
    }

    @Override
    public final void onRemainingTimeChanged(final int minutes) {
    }

    @Override
    public final void onBatteryLevelChanged(final int preBatteryLevel, final int progress) {
        this.setProgress(progress);
    }

    @Override
    public final void onChargingStateChanged(final ChargingManager.ChargingState oldState, final ChargingManager.ChargingState newState) {
        // Only discharging and unknown count as not charging; every other state shows the charge
        // icon.
        final boolean discharging = ChargingManager.ChargingState.STATE_DISCHARGING == newState || ChargingManager.ChargingState.STATE_UNKNOWN == newState;
        this.setCharging(!discharging);
    }

    public final void setCharging(final boolean charging) {
        // Skips the redraw when the charging state has not actually changed.
        if (this.charging == charging) {
            return;
        }
        this.charging = charging;
        this.invalidateSelf();
    }

    public final void setProgress(final int progress) {
        // Out-of-range values throw instead of being clamped.
        if (progress < 0 || progress > 100) {
            throw new IllegalStateException("Invalid progress value : ".concat(String.valueOf(progress)));
        }
        // An empty body rect means bounds have not been set yet, so the value waits for
        // onBoundsChange.
        if (this.bodyRect.isEmpty()) {
            this.pendingProgress = progress;
            return;
        }
        // This equality check comes after the pending branch, so a repeated value is still queued
        // before layout.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        // Three color bands apply: 50 and up, 20 to 49, and below 20. The color is set only here,
        // so it changes only when a new level arrives.
        if (this.progress >= 50) {
            this.fillPaint.setColor(Color.parseColor("#2cca07"));
        }
        else if (this.progress >= 20) {
            this.fillPaint.setColor(Color.parseColor("#ff6c00"));
        }
        else {
            this.fillPaint.setColor(Color.parseColor("#f11a1a"));
        }
        this.updateFillRects(progress);
        this.invalidateSelf();
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Above the threshold the body fill gets rounded corners and the tip piece is added;
        // otherwise a plain rectangle is drawn. The fill is drawn first so the outline bitmap lies
        // on top of it.
        if (this.progress > 90.42553f) {
            canvas.drawRoundRect(this.fillRect, this.cornerRadius, this.cornerRadius, this.fillPaint);
            canvas.drawRect(this.overflowRect, this.fillPaint);
        }
        else {
            canvas.drawRect(this.fillRect, this.fillPaint);
        }
        canvas.drawBitmap(this.batteryBitmap, this.bitmapMatrix, this.bitmapPaint);
        if (this.charging) {
            canvas.drawBitmap(this.chargeBitmap, null, this.iconRect, this.bitmapPaint);
        }
        if (this.pressed) {
            // The ripple radius is half of rippleRect's larger side, and the circle is centered on
            // that rect.
            canvas.drawCircle(this.rippleRect.centerX(), this.rippleRect.centerY(), Math.max(this.rippleRect.width() / 2.0f, this.rippleRect.height() / 2.0f), this.ripplePaint);
        }
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final boolean isStateful() {
        // Returning true makes views pass state changes, which onStateChange uses for the pressed
        // ripple.
        return true;
    }

    @Override
    protected final void onBoundsChange(final Rect rect) {
        super.onBoundsChange(rect);
        this.bitmapBounds.set(0.0f, 0.0f, this.batteryBitmap.getWidth(), this.batteryBitmap.getHeight());
        this.drawBounds.set(rect);
        // ScaleToFit.CENTER fits the outline bitmap inside the bounds, keeping its aspect ratio
        // and centering it.
        this.bitmapMatrix.setRectToRect(this.bitmapBounds, this.drawBounds, Matrix.ScaleToFit.CENTER);
        final int height = rect.height();
        final int width = rect.width();
        this.bodyRect.set(rect);
        // Proportions are on a 156-unit grid: at 156x156 bounds the body is inset 31 and 52,
        // leaving 94x52, with a corner radius of 8.
        this.bodyRect.inset(width * 31.0f / 156.0f, height * 52.0f / 156.0f);
        this.cornerRadius = width * 8.0f / 156.0f;
        this.fillRect.set(this.bodyRect);
        this.tipRect.set(this.bodyRect);
        // The tip is the body shrunk 18 at the top and bottom, giving 94x16 at that size.
        this.tipRect.inset(0.0f, height * 18.0f / 156.0f);
        // The fill rects depend on both bodyRect and tipRect, so they are recomputed only after
        // both are set.
        this.updateFillRects(this.progress);
        this.rippleRect.set(rect);
        this.rippleRect.inset(width * 10.0f / 156.0f, height * 10.0f / 156.0f);
        // At width 156 the icon center sits ceil(4.5 - 1) = 4 pixels left of the bounds center.
        final int iconCenterX = (int)(rect.centerX() - Math.ceil(width * 9.0f / 156.0f / 2.0 - 1.0));
        final int centerY = rect.centerY();
        final float iconWidth = width * 24.0f / 156.0f;
        // The icon width is 24/156 of the bounds, and its height keeps the charge bitmap's aspect
        // ratio.
        final float iconHeight = iconWidth * this.chargeBitmap.getHeight() / this.chargeBitmap.getWidth();
        this.iconRect.set((int)(iconCenterX - iconWidth / 2.0f), (int)(centerY - iconHeight / 2.0f), (int)(iconCenterX + iconWidth / 2.0f), (int)(centerY + iconHeight / 2.0f));
        // The pending level is applied after all rects exist so setProgress passes its empty-body
        // check, and it is reset afterwards so it runs once.
        if (this.pendingProgress >= 0) {
            this.setProgress(this.pendingProgress);
            this.pendingProgress = -1;
        }
        this.invalidateSelf();
    }

    @Override
    protected final boolean onStateChange(final int[] state) {
        Arrays.toString(state);
        boolean pressed = false;
        // pressed becomes true only if state_pressed appears in the state set.
        for (int length = state.length, i = 0; i < length; ++i) {
            if (android.R.attr.state_pressed == state[i]) {
                pressed = true;
                break;
            }
        }
        // Returns true only when the pressed flag flips, telling the caller a redraw is due.
        if (pressed != this.pressed) {
            this.pressed = pressed;
            this.invalidateSelf();
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public final void setAlpha(final int alpha) {
        // Alpha and the color filter reach only the bitmaps; the fill and the ripple keep their
        // own paints.
        this.bitmapPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
        this.bitmapPaint.setColorFilter(colorFilter);
    }

    @Override
    public final boolean setVisible(final boolean visible, final boolean restart) {
        // A view that hides or detaches its drawable hides it: it then leaves the shared manager,
        // which stops when no listener is left, and joins again when shown.
        if (visible) {
            ChargingManager.getInstance().addListener(this);
            ChargingManager.getInstance().start();
        } else {
            ChargingManager.getInstance().removeListener(this);
            ChargingManager.getInstance().stop();
        }
        return super.setVisible(visible, restart);
    }
}
