/*
 * Positions and animates the boost screen's views. An instance holds the black hole's centre as
 * translation values and collects seven app icons. It flies each icon from a point on a ring
 * around that centre into it, one after another. The static helpers build view animations for the
 * core's spin and the rings' appear and pulse effects, and playAnimations starts several of them
 * on one view at once.
 */
package com.dorsaria.boost;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dorsaria.ledflashlight.panel.R;

import java.util.List;

/**
 * The boost animation's pieces: app icons that fly into the black hole, and the appear and loop
 * animations of its core and rings.
 */
final class BoostIconAnimator {
    private final float targetX;
    private final float targetY;

    BoostIconAnimator(float targetX, float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /** Icons of seven launchable apps, the default icon where there are fewer. */
    Drawable[] getIconDrawables(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        // Exactly seven slots, matching the seven angles startIconAnimation divides the circle
        // into.
        Drawable[] drawables = new Drawable[7];
        int count = 0;
        for (ResolveInfo app : apps) {
            if (count == 7) break;
            // This app's own launcher entry is skipped, so its icon doesn't fly into its own hole.
            if (app.activityInfo.packageName.equals(context.getPackageName())) continue;
            drawables[count++] = app.loadIcon(pm);
        }
        while (count < 7) drawables[count++] = context.getResources().getDrawable(R.drawable.boost_app_icon_default);
        return drawables;
    }

    /** Icon index starts on a circle around the target, 400 ms after the one before, and falls in. */
    void startIconAnimation(final ImageView icon, int index) {
        // Seven evenly spaced angles: index 2 sits at 4π/7, about 103 degrees.
        double angle = Math.PI * 2 * index / 7;
        // The radius is 0.6 of the screen width, so on a 1080 px wide screen icons start 648 px
        // from the target.
        float radius = icon.getResources().getDisplayMetrics().widthPixels * 0.6f;
        icon.setTranslationX(targetX + (float) Math.cos(angle) * radius);
        icon.setTranslationY(targetY + (float) Math.sin(angle) * radius);
        icon.setAlpha(0f);
        icon.setVisibility(View.VISIBLE);
        // Icons fade in while shrinking to a fifth and spinning once, accelerating as they near
        // the centre; with 400 ms steps, index 6 starts at 2400 ms and ends at 3200 ms.
        icon.animate().translationX(targetX).translationY(targetY).alpha(1f).scaleX(0.2f).scaleY(0.2f)
                .rotation(360f).setInterpolator(new AccelerateInterpolator()).setStartDelay(index * 400L)
                .setDuration(800L).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    static Animation createAppearAnimation(long startOffset) {
        // True shares one interpolator, so the scale and the fade stay in step over the 480 ms
        // after the offset.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(480L);
        set.setStartOffset(startOffset);
        return set;
    }

    static Animation createCoreAnimation() {
        Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000L);
        rotate.setInterpolator(new LinearInterpolator());
        // Five turns cover the 4400 ms sequence.
        rotate.setRepeatCount(4);
        return rotate;
    }

    static Animation createRingAnimation() {
        // Shrinks to 60% about the centre and jumps back on each repeat; the five runs last 4800
        // ms.
        Animation pulse = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(960L);
        pulse.setRepeatCount(4);
        return pulse;
    }

    /** Plays the animations together on the view; each keeps its own start offset. */
    static void playAnimations(View view, Animation... animations) {
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) set.addAnimation(animation);
        // startAnimation replaces any animation the view was already playing.
        view.startAnimation(set);
    }
}
