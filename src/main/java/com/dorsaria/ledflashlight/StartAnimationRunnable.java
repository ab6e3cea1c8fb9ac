package com.dorsaria.ledflashlight;

import android.view.View;

/**
 * Posted to run later. It starts whatever FlashlightActivity.createStartAnimation returns for the view.
 */
final class StartAnimationRunnable implements Runnable {
    private final FlashlightActivity activity;
    private final View view;

    StartAnimationRunnable(FlashlightActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        FlashlightActivity.createStartAnimation(view).start();
    }
}
