/*
 * Swaps ad views with no animation. The old view, if any, is removed at once, newView is left
 * untouched, and the completion runnable runs before the method returns.
 */
package net.vallara.ads.expressad.transition;

import android.view.View;

import net.vallara.ads.expressad.ExpressAdContainer;

final class InstantTransition implements Transition {
    InstantTransition() {
    }

    @Override
    public final void switchViews(ExpressAdContainer expressAdContainer, View oldView, View newView, Runnable runnable) {
        if (oldView != null) {
            expressAdContainer.removeView(oldView);
        }
        runnable.run();
    }
}
