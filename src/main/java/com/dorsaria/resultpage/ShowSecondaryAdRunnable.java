/*
 * Shows the page's secondary ad through ResultPage.showAd, reading the field when the task runs
 * rather than when it is built.
 */
package com.dorsaria.resultpage;

final class ShowSecondaryAdRunnable implements Runnable {
    private final ResultPage page;

    ShowSecondaryAdRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        ResultPage.showAd(this.page.secondaryAd);
    }
}
