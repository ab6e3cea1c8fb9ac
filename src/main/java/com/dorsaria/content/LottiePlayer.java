/*
 * Runnable that starts the held Lottie view's animation when run, so playback can be posted with a
 * delay, as the icon controller does after 600 ms.
 */
package com.dorsaria.content;

import com.airbnb.lottie.LottieAnimationView;

final class LottiePlayer implements Runnable {
    private final LottieAnimationView lottieView;

    private LottiePlayer(LottieAnimationView lottie) {
        lottieView = lottie;
    }

    static Runnable create(LottieAnimationView lottie) {
        return new LottiePlayer(lottie);
    }

    @Override
    public final void run() {
        lottieView.playAnimation();
    }
}
