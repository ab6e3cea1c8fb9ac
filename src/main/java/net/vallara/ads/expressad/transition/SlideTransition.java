/*
 * Swaps ad views by sliding. The old view moves out to the left while the new one slides in from
 * the right, each over 500 ms and each by the container's measured width. The old view is removed
 * when its slide ends, and the completion runnable runs when the new view arrives.
 */
package net.vallara.ads.expressad.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import net.vallara.ads.expressad.ExpressAdContainer;

final class SlideTransition implements Transition {
    SlideTransition() {
    }

    @Override
    public final void switchViews(final ExpressAdContainer expressAdContainer, final View oldView, View newView, final Runnable runnable) {
        if (oldView != null) {
            oldView.animate().translationX((float) (-expressAdContainer.getMeasuredWidth())).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    expressAdContainer.removeView(oldView);
                }
            }).start();
        }
        // In a 1080 px wide container, the new view starts at translationX 1080 and animates to 0.
        newView.setTranslationX((float) expressAdContainer.getMeasuredWidth());
        final ViewPropertyAnimator animate = newView.animate();
        animate.translationX(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            // If the slide is cancelled, the completion runnable is not run.
            @Override
            public final void onAnimationCancel(Animator animator) {
                // View.animate() returns the same animator for a view each time, so the listener
                // is cleared to keep it from firing on that view's later animations.
                animate.setListener(null);
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                runnable.run();
                animate.setListener(null);
            }
        }).start();
    }
}
