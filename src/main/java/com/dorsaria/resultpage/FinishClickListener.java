/*
 * Click handler for the CPU cooler OK button; it passes the click to the controller's
 * finishActivity.
 */
package com.dorsaria.resultpage;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private final CpuCoolerResultController page;

    FinishClickListener(CpuCoolerResultController page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        page.finishActivity();
    }
}
