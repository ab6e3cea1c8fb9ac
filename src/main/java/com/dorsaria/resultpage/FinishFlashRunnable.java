/*
 * Starts the result page's flash effect, and is posted with a delay after the flash view's reveal
 * has begun.
 */
package com.dorsaria.resultpage;

final class FinishFlashRunnable implements Runnable {
    private final ResultPage page;

    FinishFlashRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        this.page.flashView.startFlash();
    }
}
