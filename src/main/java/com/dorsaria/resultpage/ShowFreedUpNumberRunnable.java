/*
 * Makes the freed-up number visible; it is posted 700 ms into the transition to line up with the
 * number's fade.
 */
package com.dorsaria.resultpage;

import android.view.View;

final class ShowFreedUpNumberRunnable implements Runnable {
    final BoostPlusResultController resultController;

    ShowFreedUpNumberRunnable(BoostPlusResultController page) {
        resultController = page;
    }

    @Override
    public final void run() {
        resultController.freedUpNumberText.setVisibility(View.VISIBLE);
    }
}
