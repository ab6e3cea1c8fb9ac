/*
 * Makes one of CpuCoolDownActivity's effect views flash once. It fades the view at the given index
 * from transparent to opaque and back over one second, while an EffectDriftListener gets the same
 * index and a random direction.
 */
package com.dorsaria.cpucooler;

import android.animation.ObjectAnimator;
import android.view.View;

final class ViewPulseRunnable implements Runnable {

    private final CpuCoolDownActivity activity;
    private final int index;

    ViewPulseRunnable(final CpuCoolDownActivity activity, final int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        final CpuCoolDownActivity host = activity;
        final int idx = index;
        // Coin flip giving +1 or -1, which is passed to the drift listener.
        final int dir = Math.random() > 0.5 ? 1 : -1;
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(host.effectViews[idx], "alpha", new float[]{0.0f, 1.0f, 0.0f});
        alphaAnimator.addUpdateListener(new CpuCoolDownActivity.EffectDriftListener(host, idx, dir));
        alphaAnimator.setDuration(1000L);
        // The view is made visible only here; because the animation starts at alpha 0, it does not
        // pop in at full opacity.
        host.effectViews[idx].setVisibility(View.VISIBLE);
        alphaAnimator.start();
    }
}
