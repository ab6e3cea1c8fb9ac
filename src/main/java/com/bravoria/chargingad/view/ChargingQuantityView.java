/*
 * Shows level times progress as a percentage, painted with a vertical gradient. setTextValue shows
 * a value at once. ProgressUpdater, attached to a ValueAnimator, sets the level and moves progress
 * with the animation, so the number counts up from zero.
 */
package com.bravoria.chargingad.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The battery percentage, drawn with a gradient from the "up" to the "down" colour. progress (0 to
 * 1) scales the shown value while the entry animation runs.
 */
public class ChargingQuantityView extends TextView {
    public int level;
    public float progress = 1.0f;
    public ValueAnimator animator;
    private int colorUp = 0xFFFFFFFF;
    private int colorDown = 0xFFFFFFFF;

    /** Moves progress with the animation and redraws the value. */
    public static final class ProgressUpdater implements ValueAnimator.AnimatorUpdateListener {
        private final ChargingQuantityView view;
        private final int level;

        public ProgressUpdater(ChargingQuantityView view, int level) {
            this.view = view;
            this.level = level;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            view.level = level;
            // The animated fraction is used, not the animated value, so the count follows the
            // animator's progress whatever range it was built with.
            view.progress = animation.getAnimatedFraction();
            view.refreshQuantity();
        }
    }

    public ChargingQuantityView(Context context) {
        super(context);
    }

    public ChargingQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuantityColors(int up, int down) {
        colorUp = up;
        colorDown = down;
        refreshQuantity();
    }

    public void setTextValue(int value) {
        level = value;
        progress = 1.0f;
        refreshQuantity();
    }

    public void refreshQuantity() {
        // Rounds level times progress, so level 80 at progress 0.5 shows 40%.
        setText(Math.round(level * progress) + "%");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the full height, colorUp at the top and colorDown at the bottom,
        // using the colours current when the size changes.
        getPaint().setShader(new LinearGradient(0, 0, 0, h, colorUp, colorDown, Shader.TileMode.CLAMP));
    }
}
