/*
 * Makes the flash view visible and starts its 240 ms reveal, then after 260 ms, just past the end
 * of the reveal, starts the 560 ms flash.
 */
package com.dorsaria.resultpage;

final class StartFlashRevealRunnable implements Runnable {
    private final ResultPage page;

    StartFlashRevealRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        ResultPage localPage = this.page;
        // 0 is View.VISIBLE.
        localPage.flashView.setVisibility(0);
        localPage.flashView.setRevealDuration(240);
        localPage.flashView.setFlashDuration(560);
        localPage.flashView.startReveal();
        localPage.flashView.postDelayed(new FinishFlashRunnable(localPage), 260);
    }
}
