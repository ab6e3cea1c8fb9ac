/*
 * Shows the page's tertiary ad through ResultPage.showAd, reading the field when the task runs
 * rather than when it is built.
 */
package com.dorsaria.resultpage;

final class ShowTertiaryAdRunnable implements Runnable {
    private final ResultPage page;

    ShowTertiaryAdRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        ResultPage.showAd(this.page.tertiaryAd);
    }
}
