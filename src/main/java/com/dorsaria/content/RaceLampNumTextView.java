/*
 * Text view that shows a percentage counting up or down from 50. setWeights stores the target and
 * an end weight and shows "50%"; animateWeight then runs a linear integer animation from 50 to the
 * target, and its updates go to a PercentUpdateListener bound to this view.
 */
package com.dorsaria.content;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.selvivo.view.TypefacedTextView;

public class RaceLampNumTextView extends TypefacedTextView {
    /**
     * Only stored and returned through getEndWeight; the animation here does not use it.
     */
    private int endWeight;
    private int weight;

    public RaceLampNumTextView(Context context) {
        this(context, null);
    }

    public RaceLampNumTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RaceLampNumTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Counts from 50 towards the weight, 11 ms per step
    public final void animateWeight() {
        // For example, weight 80 gives |80 - 50| * 11 = 330 ms, weight 20 also gives 330 ms, and
        // weight 50 gives 0 ms.
        int duration = Math.abs(this.weight - 50) * 11;
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{50, this.weight});
        animator.addUpdateListener(new PercentUpdateListener(this));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) duration);
        animator.start();
    }

    public final void setWeights(int weight, int endWeight) {
        this.weight = weight;
        this.endWeight = endWeight;
        setText(String.valueOf("50%"));
    }

    public int getEndWeight() {
        return endWeight;
    }
}
