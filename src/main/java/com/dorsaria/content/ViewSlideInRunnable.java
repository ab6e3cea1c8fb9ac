/*
 * Runs the end action first. Then, for each view, it cancels any running animation, jumps to the
 * start offset fully transparent, and animates back to offset 0 and full opacity over 230 ms. A
 * positive start, such as the view width, makes views enter from the right. The end action must be
 * non-null.
 */
package com.dorsaria.content;

import android.view.View;

final class ViewSlideInRunnable implements Runnable {

    private final View[] views;
    private final float translationStart;
    private final long duration;
    private final Runnable endAction;

    ViewSlideInRunnable(Runnable endAction, View[] views, float translationStart) {
        this.endAction = endAction;
        this.views = views;
        this.translationStart = translationStart;
        duration = 230L;
    }

    @Override
    public final void run() {
        endAction.run();
        for (View v : views) {
            v.animate().cancel();
            v.setTranslationX(translationStart);
            v.setAlpha(0f);
            v.animate().translationX(0).alpha(1f).setDuration(duration).start();
        }
    }
}
