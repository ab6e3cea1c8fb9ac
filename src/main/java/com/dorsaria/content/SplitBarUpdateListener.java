/*
 * Keeps the two halves of the split bar filling its full width: on each animation frame the first
 * background takes the animated width and the second takes the rest of barWidth.
 */
package com.dorsaria.content;

import android.animation.ValueAnimator;

final class SplitBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final WouldYouRatherActivity activity;

    SplitBarUpdateListener(final WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {

        int firstBgWidth = (int) animation.getAnimatedValue();
        WouldYouRatherActivity.setViewWidth(activity.firstBgView, firstBgWidth);
        WouldYouRatherActivity.setViewWidth(activity.secondBgView, activity.barWidth - firstBgWidth);
    }

}
