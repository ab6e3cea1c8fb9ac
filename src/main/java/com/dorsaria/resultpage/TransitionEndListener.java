/*
 * Runs when the freed-up number's transition animation ends. If no delayed ad runnable was
 * created, it re-reads the ad count. With no ad, it fades the action button in over 200 ms, wires
 * it to finish the activity and logs that the optimal page was shown; otherwise the button is left
 * as it was.
 */
package com.dorsaria.resultpage;

import android.view.View;
import android.view.animation.Animation;

import com.dorsaria.charging.EventLogger;

final class TransitionEndListener extends AnimationHelper.SimpleAnimationListener {
    final BoostPlusResultController resultController;

    TransitionEndListener(BoostPlusResultController page) {
        resultController = page;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // A non-null runnable means the ad path already took over in startAdAwareAnimation.
        if (resultController.delayedShowRunnable == null) {
            resultController.shouldShowAd = ResultAdManager.getInstance().getExpressAdCount() > 0;
            if (!resultController.shouldShowAd) {
                // Alpha is set to 0 before the view turns visible, so the 200 ms fade starts from
                // transparent.
                resultController.freedUpActionButton.setAlpha(0f);
                resultController.freedUpActionButton.setVisibility(View.VISIBLE);
                resultController.freedUpActionButton.animate().alpha(1.0f).setDuration(200L).start();
                resultController.freedUpActionButton.setOnClickListener(new FinishActivityClickListener(resultController));
                EventLogger.logEvent("Flashlight_BoostDone_Page_Optimal_Shown");
            }
        }
    }
}
