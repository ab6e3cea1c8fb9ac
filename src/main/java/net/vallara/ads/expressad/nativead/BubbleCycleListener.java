/*
 * Keeps the flashing bubble on a native ad's action button cycling. Each time a flash ends, it
 * posts the binder's showBubbleRunnable again on the binder's handler after the configured
 * interval. It shares bubbleShowCount and the handler with NativeAdViewBinder.
 */
package net.vallara.ads.expressad.nativead;

import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.expressad.UI.FlashBubbleTextView;

public final class BubbleCycleListener implements FlashBubbleTextView.OnFlashEndListener {

    final NativeAdViewBinder binder;

    final AcbPlacement.FlashBubbleConfig config;

    public BubbleCycleListener(NativeAdViewBinder binder, AcbPlacement.FlashBubbleConfig config) {
        this.binder = binder;
        this.config = config;
    }

    @Override
    public final void onFlashEnd() {
        // Schedule the next flash until the configured count is reached; a negative count repeats forever
        if ((this.config.maxCount < 0 || ++this.binder.bubbleShowCount < this.config.maxCount) && this.binder.handler != null) {
            // With maxCount 3 and the count starting at 0, the first two flash ends post again
            // (counts 1 and 2) and the third stops (count 3). A null handler, as left by
            // stopBubbleCycle, ends the cycle.
            this.binder.handler.postDelayed(this.binder.showBubbleRunnable, this.config.intervalMillis);
        }
    }
}
