/*
 * Runs when the scan-arc animation has finished both of its cycles and turns the collected app
 * lists into the alert's result. With no apps at all it shows a no-draining-apps message.
 * Otherwise it picks the apps to list, highlights their count in red in the description, switches
 * the button text and logs a result event. It then starts two 400 ms animators together and starts
 * the improve button flashing. Nothing happens if the activity is stopped or finishing when the
 * animation ends.
 */
package com.tormerio.chargingimprover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.tormerio.chargingreport.R;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;

import java.util.Collections;
import java.util.Random;

final class ScanAnimationEndListener implements Animator.AnimatorListener {
    final ChargingImproverActivity activity;

    ScanAnimationEndListener(ChargingImproverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        // Returning here also leaves scanSkipped false, so later usage results are still added.
        if (activity.isStopped || activity.isFinishing()) {
            return;
        }
        final TextView textView = (TextView)activity.findViewById(R.id.description);
        if (activity.memoryItems.size() == 0 && activity.appInfos.size() == 0) {
            textView.setText(activity.getResources().getString(R.string.no_battery_draining_apps));
            activity.ensureTextView.setText(R.string.ok);
            activity.cancelTextView.setVisibility(View.GONE);
        } else {
            // Fall back to installed apps when the usage scan found nothing; show 3-9 apps when there are many
            if (activity.memoryItems.size() == 0) {
                // Example: 15 installed apps are shuffled, and nextInt(7) returning 4 keeps the
                // first 7. Lists of 10 or fewer are kept whole.
                if (activity.appInfos.size() > 10) {
                    Collections.shuffle(activity.appInfos);
                    activity.appInfos = activity.appInfos.subList(0, new Random().nextInt(7) + 3);
                }
                // Each fallback app becomes a memory entry keyed by package name, so the count
                // below always comes from memoryItems.
                for (final HSAppInfo hsAppInfo : activity.appInfos) {
                    activity.memoryItems.add(new HSAppMemory(hsAppInfo.getPackageName()));
                }
            } else if (activity.memoryItems.size() > 10) {
                Collections.shuffle(activity.memoryItems);
                // memoryItems now refers to a sublist view of the shuffled list.
                activity.memoryItems = activity.memoryItems.subList(0, new Random().nextInt(7) + 3);
            }
            activity.hasResult = true;
            final String count = String.valueOf(activity.memoryItems.size());
            final String description = activity.getResources().getString(R.string.charging_improver_manual_description, new Object[] { count });
            // Only the first occurrence of the count in the formatted text is coloured. If the
            // string does not contain it, index is -1 and no span is set. For example, count "7"
            // starting at position 10 is spanned from 10 to 11.
            final int index = description.indexOf(count);
            final SpannableString text = new SpannableString(description);
            if (index >= 0) {
                final int end = index + count.length();
                final Resources resources = activity.getResources();
                final int color = R.color.primary_red;
                text.setSpan(new ForegroundColorSpan(resources.getColor(color)), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
            activity.ensureTextView.setText(R.string.external_charging_improver_improve_button_text);
            // The cancel text stays hidden when the improver is already active, matching onCreate.
            if (!ChargingImproverManager.getInstance().isActive()) {
                activity.cancelTextView.setVisibility(View.VISIBLE);
            }
            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_AlertResult_Show", "from", activity.fromSource, "result", "withresult");
        }
        animator.cancel();
        (activity.fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)).setDuration(400L);
        activity.fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        activity.fadeOutAnimator.addUpdateListener(new AlphaAnimatorListener(activity));
        (activity.fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)).setDuration(400L);
        activity.fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        activity.fadeInAnimator.addUpdateListener(new ScaleAnimatorListener(activity));
        activity.fadeInAnimator.addListener(new EndImageShowListener(activity));
        // Both animators start at once, so their two 400 ms updates overlap completely.
        activity.fadeOutAnimator.start();
        activity.fadeInAnimator.start();
        // From this point UsageScanCallback drops late scan results, so the shown count is final.
        activity.scanSkipped = true;
        if (!activity.isStopped) {
            activity.improveContainer.startFlash();
        }
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
    }
}
