/*
 * Plays the result reveal after a would-you-rather choice. The two percentage texts animate their
 * weight, then the split bar slides from its midpoint to the first option's share. Only after that
 * does the chosen side's background bar widen to the full bar width while the other side's message
 * fades out. The side flag picks which background, message and description views take part; for
 * the second side, the second message also slides back to translation zero. The description fade
 * runs apart from the set, timed from the split bar's duration.
 */
package com.dorsaria.content;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;

import com.dorsaria.charging.PanelUtils;

final class ChoiceRevealRunnable implements Runnable {

    private final WouldYouRatherActivity activity;
    private final boolean leftSide;

    ChoiceRevealRunnable(final WouldYouRatherActivity activity, final boolean leftSide) {
        this.activity = activity;
        this.leftSide = leftSide;
    }

    @Override
    public final void run() {
        boolean leftSide = this.leftSide;

        activity.firstPercentText.animateWeight();
        activity.secondPercentText.animateWeight();

        // the split bar's target width and animation duration
        final int firstPercentage = activity.firstPercentText.getEndWeight();
        // Offset of the split point from the bar's middle, in pixels. For example, 70 percent of a
        // 400 px bar gives 280 - 200 = 80, so the first part grows from 200 to 280.
        final int barMoveSpan = (int) ((firstPercentage / 100f) * (float) activity.barWidth) - (activity.barWidth / 2);
        // The further the share is from an even split, the longer this runs. With d = |50 - p|,
        // duration = 25d - 0.252d² + 50 ms, so p = 50 gives 50, p = 70 gives 449 after truncation,
        // and p = 0 or 100 gives 670.
        final int duration = (int) (25 * Math.abs(50 - firstPercentage) - 0.252f * Math.abs(50 - firstPercentage)
                * Math.abs(50 - firstPercentage) + 50);

        final ValueAnimator barWidthChangeAnimator = ValueAnimator.ofInt(activity.barWidth / 2,
                barMoveSpan + activity.barWidth / 2);
        barWidthChangeAnimator.addUpdateListener(new SplitBarUpdateListener(activity));
        barWidthChangeAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));
        barWidthChangeAnimator.setDuration(duration);

        final int duration2 = 560;
        final View moveBgView;
        final View moveBgSiblingView;
        final View desView;
        final View moveMsgView2;
        if (leftSide) {
            moveBgView = activity.firstMoveBgView;
            moveBgView.setVisibility(View.VISIBLE);
            moveBgSiblingView = activity.secondMsgLayout;
            desView = activity.firstDesText;
            moveMsgView2 = null;
        } else {
            moveBgView = activity.secondMoveBgView;
            moveBgView.setVisibility(View.VISIBLE);
            moveBgSiblingView = activity.firstMsgLayout;
            desView = activity.secondDesText;
            moveMsgView2 = activity.secondMsgLayout;
        }
        // the move bg bar's width change animator
        int startWidthBgWidth = PanelUtils.dpToPx(52);
        // The chosen side's background starts 52 dp wide and grows to the whole bar width.
        final ValueAnimator bgBarWidthChangeAnimator = ValueAnimator.ofInt(startWidthBgWidth, activity.barWidth);
        bgBarWidthChangeAnimator.addUpdateListener(new ViewWidthUpdateListener(activity, moveBgView));
        bgBarWidthChangeAnimator.setDuration(duration2);
        bgBarWidthChangeAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));

        // the move bg bar's sibling message view's fade animator
        final ObjectAnimator messageFadeAnimator = ObjectAnimator.ofFloat(moveBgSiblingView, "alpha", 1f, 0f);
        messageFadeAnimator.setDuration(280);

        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether below ties the fade and the optional slide to the background animator, so
        // that whole phase waits until the split bar has finished.
        animatorSet.play(barWidthChangeAnimator).before(bgBarWidthChangeAnimator);
        if (moveMsgView2 != null) {
            ObjectAnimator messageMoveAnimator = ObjectAnimator.ofFloat(moveMsgView2, "translationX",
                    moveMsgView2.getTranslationX(), 0f);
            messageMoveAnimator.setDuration(duration2);
            messageMoveAnimator.setInterpolator(PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f));
            animatorSet.playTogether(bgBarWidthChangeAnimator, messageFadeAnimator, messageMoveAnimator);
        } else {
            animatorSet.playTogether(bgBarWidthChangeAnimator, messageFadeAnimator);
        }
        animatorSet.start();

        final ObjectAnimator desTextFadeAnimator = ObjectAnimator.ofFloat(desView, "alpha", 0f, 1f);
        desTextFadeAnimator.setDuration(duration2);

        // Started apart from the set, 200 ms after the split bar's computed end, so the
        // description appears while the 560 ms background phase is still running.
        desTextFadeAnimator.setStartDelay(duration + 200);
        desTextFadeAnimator.start();
    }

}
