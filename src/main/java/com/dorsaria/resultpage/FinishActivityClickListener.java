/*
 * Click handler for the Boost Plus action button: it finishes the page's activity unless the
 * activity is null or already finishing, so repeated clicks do not finish it twice.
 */
package com.dorsaria.resultpage;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final BoostPlusResultController page;

    FinishActivityClickListener(BoostPlusResultController page) {
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        if (!(page.activity == null || page.activity.isFinishing())) {
            page.activity.finish();
        }
    }
}
