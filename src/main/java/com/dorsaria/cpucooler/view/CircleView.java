/*
 * Draws a faint black ring with a blue progress arc over it, starting at twelve o'clock. onMeasure
 * fits baseRadius inside the smaller side, taking the stroke into account, and sets radius and
 * arcBounds to match. startSweep and startExpand run 0-to-1 animators. Their listeners write the
 * package-private fields sweepAngle, radius, arcBounds and the paint alphas directly, then
 * invalidate, so onDraw only reads state. A CircleAnimationEndListener is attached to each
 * animator, with the caller's runnable for the sweep and null for the expand.
 */
package com.dorsaria.cpucooler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dorsaria.ledflashlight.panel.R;

public class CircleView extends View {
    private static final boolean isLegacyDevice;
    float baseRadius;
    RectF arcBounds;
    float radius;
    Paint trackPaint;
    Paint progressPaint;
    float sweepAngle;
    private float strokeWidth;

    static {
        // True below KitKat; on those devices onDraw also invalidates the parent view after each
        // draw.
        isLegacyDevice = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
    }

    public CircleView(final Context context, final AttributeSet set) {
        super(context, set);
        this.arcBounds = new RectF();
        this.strokeWidth = (float)this.getResources().getDimensionPixelSize(R.dimen.cpu_circle_stroke_width);
        final int progressColor = ContextCompat.getColor(context, R.color.cpu_cooler_primary_blue);
        (this.trackPaint = new Paint()).setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        // MEASURED_STATE_MASK is opaque black. The alpha of 26 on the next line brings the track
        // down to about 10% opacity.
        this.trackPaint.setColor(ViewCompat.MEASURED_STATE_MASK);
        this.trackPaint.setAlpha(26);
        this.trackPaint.setAntiAlias(true);
        (this.progressPaint = new Paint()).setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setColor(progressColor);
        this.progressPaint.setAntiAlias(true);
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.radius, this.trackPaint);
        // An angle of -90 puts the start at the top. With sweepAngle at 0 nothing is drawn, and at
        // 360 the full ring is covered.
        canvas.drawArc(this.arcBounds, -90.0f, this.sweepAngle, false, this.progressPaint);
        if (CircleView.isLegacyDevice) {
            ((View)this.getParent()).invalidate();
        }
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On the first measure baseRadius is still 0, so the size hint is 0. getDefaultSize uses
        // the hint only for UNSPECIFIED specs and otherwise takes the spec size.
        final int defaultWidth = getDefaultSize((int)(this.baseRadius * 2.0f), widthMeasureSpec);
        final int defaultHeight = getDefaultSize((int)(this.baseRadius * 2.0f), heightMeasureSpec);
        final int min = Math.min(defaultWidth, defaultHeight);
        // Half the stroke is subtracted so the stroke stays inside the view. For example, a
        // 200x300 view with a 10 px stroke gets min 200 and baseRadius 100 - 5 = 95. An odd min
        // loses its half pixel to integer division.
        this.baseRadius = min / 2 - this.strokeWidth / 2.0f;
        this.radius = this.baseRadius;
        // A square bounding the circle of baseRadius, centred in the whole view like the
        // circle.
        this.arcBounds.set((float)(defaultWidth / 2) - this.baseRadius, (float)(defaultHeight / 2) - this.baseRadius, (float)(defaultWidth / 2) + this.baseRadius, (float)(defaultHeight / 2) + this.baseRadius);
        this.setMeasuredDimension(defaultWidth, defaultHeight);
    }

    /** Sweeps the arc once round over the given time, then runs onEnd. */
    public ValueAnimator startSweep(long duration, Runnable onEnd) {
        // The animator is returned so that the caller can cancel the sweep.
        ValueAnimator sweep = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        sweep.addUpdateListener(new CircleSweepListener(this));
        sweep.addListener(new CircleAnimationEndListener(this, onEnd));
        sweep.start();
        return sweep;
    }

    /** Grows the circle by a third while it fades out. */
    public void startExpand() {
        // The expand lasts a fixed 400 ms, and the radius ends at 1.35 times baseRadius.
        ValueAnimator expand = ValueAnimator.ofFloat(0f, 1f).setDuration(400L);
        expand.addUpdateListener(new CircleRadiusListener(this));
        expand.addListener(new CircleAnimationEndListener(this, null));
        expand.start();
    }
}
