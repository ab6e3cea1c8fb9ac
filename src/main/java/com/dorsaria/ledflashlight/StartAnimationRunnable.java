package com.dorsaria.ledflashlight;

import android.view.View;

/**
 * Posted to run later. It starts whatever FlashlightActivity.access$3700 returns for the view.
 */
final class StartAnimationRunnable implements Runnable {
    private final FlashlightActivity$10 activity;
    private final View view;

    StartAnimationRunnable(FlashlightActivity$10 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        FlashlightActivity.access$3700(view).start();
    }
}
