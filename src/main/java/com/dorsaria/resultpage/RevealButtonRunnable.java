/*
 * Shows the OK button, sets a 240 ms reveal and a 560 ms flash, and starts the reveal. It then
 * posts RevealFlashStartRunnable 260 ms later, so the flash begins just after the 240 ms reveal.
 */
package com.dorsaria.resultpage;

import android.view.View;

final class RevealButtonRunnable implements Runnable {
    private final LabelRevealEndListener listener;

    RevealButtonRunnable(LabelRevealEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        CpuCoolerResultController page = this.listener.page;
        page.revealFlashButton.setVisibility(View.VISIBLE);
        page.revealFlashButton.setRevealDuration(240);
        page.revealFlashButton.setFlashDuration(560);
        page.revealFlashButton.startReveal();
        page.handler.postDelayed(new RevealFlashStartRunnable(page), 260);
    }
}
