/*
 * Builds fade and slide-up animations and starts any mix of them together on one view through a
 * single AnimationSet that keeps its end state.
 */
package com.dorsaria.resultpage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the result pages.
 */
final class AnimationHelper {
    /** An empty listener to override in part. */
    static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Goes from transparent to opaque, starting after startOffset ms and lasting duration ms; for
     * example (300, 200) runs from 200 ms to 500 ms.
     */
    static Animation createFadeAnimation(long duration, long startOffset) {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        fade.setStartOffset(startOffset);
        return fade;
    }

    /** Rises by dy pixels into place. */
    static Animation createTranslateAnimation(float dy, Interpolator interpolator) {
        // With a positive dy the view starts dy pixels below its place and moves up to zero offset
        // over a fixed 1200 ms.
        Animation translate = new TranslateAnimation(0f, 0f, dy, 0f);
        translate.setDuration(1200L);
        translate.setInterpolator(interpolator);
        return translate;
    }

    static void startAnimations(View view, Animation... animations) {
        startAnimationsWithListener(view, null, animations);
    }

    static void startAnimationsWithListener(View view, Animation.AnimationListener listener, Animation... animations) {
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) set.addAnimation(animation);
        // Without fill-after the view would snap back to its starting state when the animations
        // end.
        set.setFillAfter(true);
        // A null listener, as startAnimations passes, is accepted and reports nothing.
        set.setAnimationListener(listener);
        view.startAnimation(set);
    }
}
