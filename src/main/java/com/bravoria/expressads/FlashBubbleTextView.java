/*
 * Turns a TextView's background into a rounded GradientDrawable that also paints a diagonal
 * shimmer line and, optionally, fading bubbles. startAnimation runs a one-second shimmer sweep
 * and, when bubbles were requested, a delayed bubble animator. Each animator's updates change
 * shared state (the shimmer end points and the bubble list) and invalidate the drawable, whose
 * draw reads that state. The listener is told when the last running animation ends. After bubbles,
 * the background the view had before initView replaced it is restored.
 */
package com.bravoria.expressads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlashBubbleTextView extends TextView {

    /**
     * End points of the shimmer line, rewritten on every frame of the sweep.
     */
    private PointF shimmerStart;
    private PointF shimmerEnd;
    private List<Bubble> bubbles;

    private Drawable originalBackground;
    private Paint shimmerPaint;
    private Paint bubblePaint;
    /**
     * 40 dp converted to pixels.
     */
    private float shimmerWidth;

    private boolean isShimmering;
    private boolean isAnimating;
    /**
     * Read at start and again when the shimmer ends, so it must be set before startAnimation.
     */
    private boolean needBubble;

    /**
     * Density divided by 3, so bubble sizes and speeds are used as written at density 3 and scaled
     * to 0.67 at density 2.
     */
    private float bubbleScale;

    /**
     * Fills the rounded rectangle, then draws the shimmer line while it runs, then each bubble.
     * The bubble's alpha replaces the top byte of the paint colour and the RGB is kept; alpha 128
     * gives 0x8076d9ff.
     */
    private final GradientDrawable background = new GradientDrawable() {
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (isShimmering) {
                canvas.drawLine(shimmerStart.x, shimmerStart.y,
                        shimmerEnd.x, shimmerEnd.y, shimmerPaint);
            }
            for (Bubble bubble : bubbles) {
                bubblePaint.setColor((bubble.alpha << 24) | (bubblePaint.getColor() & 0x00ffffff));
                canvas.drawCircle(bubble.x, bubble.y, bubble.radius, bubblePaint);
            }
        }
    };

    private AnimationStateListener listener;

    public FlashBubbleTextView(Context context) {
        super(context);
        initView(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        bubbles = new ArrayList<>();
        bubblePaint = new Paint();
        shimmerPaint = new Paint();
        shimmerStart = new PointF();
        shimmerEnd = new PointF();
        shimmerWidth = 40 * getResources().getDisplayMetrics().density;
        originalBackground = getBackground();
        bubbleScale = getResources().getDisplayMetrics().density / 3f;

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(0xff76d9ff);

        shimmerPaint.setAntiAlias(false);
        shimmerPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is shimmerWidth times density; at density 3 that is 120 × 3 = 360 px.
        shimmerPaint.setStrokeWidth(shimmerWidth * getResources().getDisplayMetrics().density);
        shimmerPaint.setColor(0xffffffff);

        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(ContextCompat.getColor(context, R.color.blue_button_color));
        background.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
    }

    /**
     * Positions and velocities are in pixels per animation frame. age grows by velocityX each
     * frame and the bubble is dropped once age passes lifetime.
     */
    private class Bubble {
        float radius;
        float x;
        float y;

        float velocityX;
        float velocityY;

        float lifetime;
        float age;

        int alpha;
        float alphaScale;
    }

    /**
     * Both Gaussian draws are resampled until they fall inside [-1, 1], so a value near 0 is most
     * likely. Radius runs from 1 to 9 times bubbleScale, largest at 0. Bubbles start in the left
     * half of the view.
     */
    private void addBubble() {
        Bubble bubble = new Bubble();
        Random random = new Random();

        float radiusScale = (float) random.nextGaussian();
        while (radiusScale < -1f || radiusScale > 1f) {
            radiusScale = (float) random.nextGaussian();
        }

        // At a bubbleScale of 1, horizontal speed is 1.44 to 3.6 px per frame and vertical speed
        // is 0.576 to 1.44.
        bubble.velocityX = (0.4f + random.nextFloat() * 0.6f) * 1.8f * bubbleScale * 2f;
        bubble.velocityY = (0.4f + random.nextFloat() * 0.6f) * 1.8f * bubbleScale * 0.8f;
        bubble.lifetime = (10 + random.nextFloat() * 310) * bubbleScale;
        bubble.radius = (1 + (1f - Math.abs(radiusScale)) * 8) * bubbleScale;
        bubble.x = random.nextFloat() * getWidth() / 2f;
        bubble.y = random.nextFloat() * getHeight();

        float alphaScale = (float) random.nextGaussian();
        while (alphaScale < -1f || alphaScale > 1f) {
            alphaScale = (float) random.nextGaussian();
        }
        // Alpha scale falls between 0.6 and just under 1.0, so a bubble never quite reaches full
        // opacity.
        bubble.alphaScale = 0.6f + (1f - Math.abs(alphaScale)) * 0.39999998f;

        bubbles.add(bubble);
    }

    public void startAnimation() {
        // Ignored while an animation runs or before layout gives the view a size.
        if (isAnimating || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        isAnimating = true;
        setBackgroundDrawable(background);

        isShimmering = true;
        final float middleY = getHeight() / 2f;
        // The sweep runs from -height to width+height so the line starts fully off the left edge
        // and ends fully off the right. Each frame the line runs from (value-h, 1.5h) to (value+h,
        // -0.5h): a 45° diagonal through (value, h/2).
        ValueAnimator shimmerAnimator = ValueAnimator.ofInt(-getHeight(), getWidth() + getHeight());
        shimmerAnimator.setDuration(1000);
        shimmerAnimator.setInterpolator(PathInterpolatorCompat.create(0.57f, 0.02f, 0.72f, 0.83f));
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                shimmerStart.set(value - getHeight(), getHeight() * 1.5f);
                shimmerEnd.set(getHeight() + value, -getHeight() / 2f);

                // 0.707 approximates cos 45°. The gradient runs along (1,1), across the stroke, so
                // the line fades out at its edges and is opaque from 35% to 65% of its width.
                final float hypotenuse = 0.707f;
                float halfLength = shimmerWidth / 2f * hypotenuse;
                shimmerPaint.setShader(new LinearGradient(value - halfLength, middleY - halfLength,
                        value + halfLength, middleY + halfLength,
                        new int[]{0x0076d9ff, 0xff76d9ff, 0xff76d9ff, 0x0076d9ff},
                        new float[]{0f, 0.35f, 0.65f, 1f},
                        Shader.TileMode.CLAMP));

                background.invalidateSelf();
            }
        });
        shimmerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isShimmering = false;
                background.invalidateSelf();
                // With bubbles requested, the bubble animator's end handler finishes the animation
                // instead.
                if (!needBubble) {
                    isAnimating = false;
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            }
        });
        shimmerAnimator.start();

        if (needBubble) {
            bubbles.clear();
            int numBubbles = 30;
            for (int i = 0; i < numBubbles; i++) {
                addBubble();
            }

            // Keyframes 0, 255, 255, 0 over 1.8 s after a 220 ms delay make the bubbles fade in,
            // hold, then fade out.
            final ValueAnimator bubbleAnimator = ValueAnimator.ofInt(0, 255, 255, 0);
            bubbleAnimator.setDuration(1800);
            bubbleAnimator.setStartDelay(220);
            bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    List<Bubble> removeList = new ArrayList<>();
                    Random random = new Random();
                    for (Bubble bubble : bubbles) {
                        // Expired bubbles are collected and removed after the loop, because
                        // removing while iterating would throw ConcurrentModificationException.
                        if (bubble.age > bubble.lifetime) {
                            removeList.add(bubble);
                            continue;
                        }
                        bubble.alpha = (int) ((int) animator.getAnimatedValue() * bubble.alphaScale);
                        bubble.x += bubble.velocityX;
                        // y drops by velocityY × (r − 0.2) with r in [0, 1), so bubbles mostly
                        // rise, but dip by up to 0.2 × velocityY.
                        bubble.y -= bubble.velocityY * (random.nextFloat() - 0.2f);
                        // Age advances by velocityX rather than by time, so faster bubbles expire
                        // in fewer frames.
                        bubble.age += bubble.velocityX;
                    }
                    bubbles.removeAll(removeList);
                    background.invalidateSelf();
                }
            });
            bubbleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the bubbles, restores the earlier background and allows the next
                    // startAnimation.
                    bubbles.clear();
                    background.invalidateSelf();
                    isAnimating = false;
                    setBackgroundDrawable(originalBackground);
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
            bubbleAnimator.start();
        }

    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only on the next startAnimation call.
     */
    public void setNeedBubble(boolean value) {
        needBubble = value;
    }

    public interface AnimationStateListener {
        void onAnimationFinished();
    }
}
