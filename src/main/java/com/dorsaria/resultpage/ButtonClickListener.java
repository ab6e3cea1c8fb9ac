/*
 * Forwards every click on the view it is attached to to the result page's button handler.
 */
package com.dorsaria.resultpage;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private final ResultPage page;

    ButtonClickListener(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void onClick(View view) {
        page.handleButtonClick();
    }
}
