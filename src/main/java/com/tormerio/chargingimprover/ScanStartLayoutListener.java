/*
 * Starts the scan-arc animation at the cancel text's first global layout. It removes itself first,
 * because global layout callbacks repeat, and uses the removal method available on the running API
 * level. The animator turns the arc once per cycle and hands off to ScanAnimationEndListener when
 * it is done.
 */
package com.tormerio.chargingimprover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tormerio.chargingreport.R;

final class ScanStartLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChargingImproverActivity activity;

    ScanStartLayoutListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            activity.cancelTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.cancelTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Rotate the scan arc twice before showing the result
        final ImageView scanArcView = (ImageView)((ViewGroup)activity.findViewById(R.id.radical_scan_layout)).findViewById(R.id.scan_arc_view);
        activity.scanAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        activity.scanAnimator.setDuration(1500L);
        activity.scanAnimator.setStartDelay(750L);
        activity.scanAnimator.setInterpolator(new LinearInterpolator());
        // A repeat count of 1 gives two cycles: after a 750 ms delay come two 1500 ms turns, so
        // the end listener fires about 3750 ms after start.
        activity.scanAnimator.setRepeatCount(1);
        activity.scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Maps the animated value from 0..1 onto 0..360 degrees; for example, 0.25 gives 90.
        activity.scanAnimator.addUpdateListener(valueAnimator -> {
            scanArcView.setRotation(360.0f * (float) valueAnimator.getAnimatedValue());
        });
        final ValueAnimator scanAnimator = activity.scanAnimator;
        final Animator.AnimatorListener animationEndListener = new ScanAnimationEndListener(activity);
        scanAnimator.addListener(animationEndListener);
        activity.scanAnimator.start();
    }
}
