/*
 * Starts the OK button flash once the reveal has had time to run.
 */
package com.dorsaria.resultpage;

final class RevealFlashStartRunnable implements Runnable {
    private final CpuCoolerResultController page;

    RevealFlashStartRunnable(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.revealFlashButton.startFlash();
    }
}
