package net.vallara.ads.expressad.transition;

import android.view.View;

import net.vallara.ads.expressad.ExpressAdContainer;

/**
 * Replaces the container's old ad view by the new one (already added), then runs done.
 */
interface Transition {
    void switchViews(ExpressAdContainer container, View oldView, View newView, Runnable done);
}
