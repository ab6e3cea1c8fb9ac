/*
 * Draws the boost screen's black hole as a FrameLayout inflated from a layout, caching the core,
 * ring, fade and scale views for the animation code. The constructor refreshes BoostManager and
 * freezes its used percentage as the starting figure. PercentageUpdateListener then feeds integer
 * animator values through setPercentage, ParticleRunnable adds short-lived particles and
 * AnimationEndRunnable notifies the listener. getBoostedPercentage compares the frozen start with
 * targetPercentage.
 */
package com.dorsaria.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.commons.events.EventManager;

import java.util.Random;

/**
 * The boost screen's black hole: memory percentage counting down inside a spinning core and
 * rings, app icons and particles falling in. At the end it posts EVENT_BLACK_HOLE_ANIMATION_END.
 */
public class BlackHole extends FrameLayout {
    int targetPercentage = -1;
    int currentPercentage;
    private final int startPercentage;
    /**
     * Points to the same view as coreView once the constructor runs.
     */
    View centerView;
    View fadeView;
    View scaleView;
    View coreView;
    View firstRingView;
    View secondRingView;
    View thirdRingView;
    private final TextView percentageText;
    private BlackHoleAnimationListener animationListener;

    public interface BlackHoleAnimationListener {
        default void onAnimationEnd() {
        }
    }

    /** Shows the percentage as it counts down. */
    static final class PercentageUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final BlackHole hole;

        PercentageUpdateListener(BlackHole hole) {
            this.hole = hole;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast needs an integer animator such as ValueAnimator.ofInt; a float animator
            // would throw ClassCastException here.
            hole.setPercentage((Integer) animation.getAnimatedValue());
        }
    }

    /** One particle falls from the edge of the hole into its core. */
    static final class ParticleRunnable implements Runnable {
        private final BlackHole hole;

        ParticleRunnable(BlackHole hole) {
            this.hole = hole;
        }

        @Override
        public void run() {
            final ImageView particle = new ImageView(hole.getContext());
            particle.setImageResource(R.drawable.boost_particle);
            hole.addView(particle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // A random angle anywhere on the circle; with a radius of 0.8 of scaleView's width, a
            // 500 px wide view starts the particle 400 px from the centre.
            double angle = new Random().nextDouble() * Math.PI * 2;
            float radius = hole.scaleView.getWidth() * 0.8f;
            particle.setTranslationX((float) Math.cos(angle) * radius);
            particle.setTranslationY((float) Math.sin(angle) * radius);
            particle.animate().translationX(0f).translationY(0f).alpha(0f).setDuration(600L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Each particle removes itself when done, so repeated runs don't leave views
                    // piling up in the hole.
                    hole.removeView(particle);
                }
            }).start();
        }
    }

    /** The end of the animation. */
    static final class AnimationEndRunnable implements Runnable {
        private final BlackHole hole;

        AnimationEndRunnable(BlackHole hole) {
            this.hole = hole;
        }

        @Override
        public void run() {
            // The listener is told before the event goes out, and only if one was set.
            if (hole.animationListener != null) hole.animationListener.onAnimationEnd();
            EventManager.post("EVENT_BLACK_HOLE_ANIMATION_END");
        }
    }

    public BlackHole(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.boost_black_hole, this);
        fadeView = findViewById(R.id.boost_fade_view);
        scaleView = findViewById(R.id.boost_scale_view);
        coreView = findViewById(R.id.boost_core_iv);
        centerView = coreView;
        firstRingView = findViewById(R.id.boost_ring_1_iv);
        secondRingView = findViewById(R.id.boost_ring_2_iv);
        thirdRingView = findViewById(R.id.boost_ring_3_iv);
        percentageText = (TextView) findViewById(R.id.boost_percentage_tv);
        // Refreshing first makes the start figure current; while a boost is running, refresh
        // leaves usedPercentage at the boost's value.
        BoostManager.getInstance().refresh();
        startPercentage = BoostManager.getInstance().usedPercentage;
        setPercentage(startPercentage);
    }

    void setPercentage(int percentage) {
        currentPercentage = percentage;
        // Stores the value and shows it with a percent sign, e.g. 42 becomes "42%".
        percentageText.setText(percentage + "%");
    }

    public void setBlackHoleAnimationListener(BlackHoleAnimationListener listener) {
        animationListener = listener;
    }

    /** Percentage points of memory the boost freed: the drop from the start to the target. */
    public int getBoostedPercentage() {
        // Clamped at zero: start 65 and target 40 give 25, while a target above the start gives 0
        // instead of a negative.
        return Math.max(0, startPercentage - targetPercentage);
    }
}
