/*
 * Moves the would-you-rather screen on when the next button is tapped. One AnimatorSet does the
 * work: the option texts collapse, the selected icon slides and fades, and the percentages and
 * next button disappear while the description appears. When the first text's collapse ends, the
 * "or" text fades in and both option texts grow back. Partway through the collapse a refresher is
 * posted to the main thread, and the set's end listener receives the selected icon and the ad
 * callback.
 */
package com.dorsaria.content;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.widget.ImageView;

import com.selvivo.util.Threads;
import com.dorsaria.charging.EventLogger;

final class WouldYouRatherNextClickListener implements View.OnClickListener {

    private final WouldYouRatherActivity activity;

    WouldYouRatherNextClickListener(final WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Disabled first, so repeated taps cannot start a second animation set while this one
        // runs.
        activity.nextButton.setClickable(false);
        EventLogger.logEvent("Flashlight_Rather_Next_Clicked");

        // Handed to ViewAnimationEndListener, which decides when the ad is shown.
        final Runnable callback = () -> activity.showAdOnExit();

        final float yTranslation;
        final int duration = 120;

        // The first text shrinks toward its bottom edge and the second toward its top edge.
        activity.choice1Text.setPivotY(activity.choice1Text.getHeight());
        final ObjectAnimator choice1TextVanishAnimator = ObjectAnimator.ofFloat(activity.choice1Text, "scaleY", 1f, 0f);
        choice1TextVanishAnimator.setDuration(duration);
        choice1TextVanishAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.58f, 1));

        activity.choice2Text.setPivotY(0);
        final ObjectAnimator choice2TextVanishAnimator = ObjectAnimator.ofFloat(activity.choice2Text, "scaleY", 1f, 0f);
        choice2TextVanishAnimator.setDuration(duration);
        choice2TextVanishAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.58f, 1));

        final ObjectAnimator nextButtonVanishAnimator = ObjectAnimator.ofFloat(activity.nextButton, "alpha", 1f, 0f);
        nextButtonVanishAnimator.setDuration(duration);
        final ObjectAnimator desTextAppearAnimator = ObjectAnimator.ofFloat(activity.desText, "alpha", 0f, 1f);
        desTextAppearAnimator.setDuration(duration);

        final ImageView selectIcon;
        // The selected option is read from its icon's alpha: exactly 1 means the first option, and
        // anything else means the second. The icon then moves down by the first text's height or
        // up by the second's.
        if (activity.choice1Icon.getAlpha() == 1f) {
            selectIcon = activity.choice1Icon;
            yTranslation = activity.choice1Text.getHeight();
        } else {
            selectIcon = activity.choice2Icon;
            yTranslation = -activity.choice2Text.getHeight();
        }
        ObjectAnimator selectIconTranslateAnimator = ObjectAnimator.ofFloat(selectIcon, "translationY", 0,
                yTranslation);
        selectIconTranslateAnimator.setDuration(duration);
        selectIconTranslateAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.58f, 1));
        ObjectAnimator selectIconVanishAnimator = ObjectAnimator.ofFloat(selectIcon, "alpha", 1f, 0f);
        selectIconVanishAnimator.setDuration(duration - 20);

        ObjectAnimator percentageLayoutScaleAnimator = ObjectAnimator.ofFloat(activity.percentageLayout, "scaleX", 1,
                0);
        percentageLayoutScaleAnimator.setDuration(duration * 2);
        ObjectAnimator percentageLayoutVanishAnimator = ObjectAnimator.ofFloat(activity.percentageLayout, "alpha", 1f, 0f);
        percentageLayoutVanishAnimator.setDuration(duration * 2);
        final ObjectAnimator orTextAppearAnimator = ObjectAnimator.ofFloat(activity.orText, "alpha", 0f, 1f);
        orTextAppearAnimator.setDuration(duration);
        final ObjectAnimator choice1TextAppearAnimator = ObjectAnimator.ofFloat(activity.choice1Text, "scaleY", 0f, 1f);
        choice1TextAppearAnimator.setDuration(duration * 2);
        choice1TextAppearAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.58f, 1));
        final ObjectAnimator choice2TextAppearAnimator = ObjectAnimator.ofFloat(activity.choice2Text, "scaleY", 0f, 1f);
        choice2TextAppearAnimator.setDuration(duration * 2);
        choice2TextAppearAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.58f, 1));

        final AnimatorSet exitAnimatorSet = new AnimatorSet();
        // All of these start with the first text's collapse. The percentage scale and fade last
        // 240 ms, the icon fade 100 ms, and the rest 120 ms.
        exitAnimatorSet.play(choice1TextVanishAnimator).with(choice2TextVanishAnimator)
                .with(selectIconVanishAnimator).with(selectIconTranslateAnimator).with(percentageLayoutVanishAnimator)
                .with(nextButtonVanishAnimator).with(desTextAppearAnimator).with(percentageLayoutScaleAnimator);
        // The regrowth group waits for the 120 ms collapse, then runs 240 ms, so the whole set
        // lasts about 360 ms.
        exitAnimatorSet.play(choice1TextVanishAnimator).before(orTextAppearAnimator);
        exitAnimatorSet.play(orTextAppearAnimator).with(choice1TextAppearAnimator).with(choice2TextAppearAnimator);

        exitAnimatorSet.addListener(new ViewAnimationEndListener(activity, selectIcon, callback));
        exitAnimatorSet.start();

        // Posted at 100 ms, just before the texts finish collapsing at 120 ms and start to grow
        // back.
        Threads.postOnMainThreadDelayed(new WouldYouRatherRefresher(activity), 100L);
    }

}
