/*
 * Shows the page's primary ad through ResultPage.showAd, reading the field when the task runs
 * rather than when it is built.
 */
package com.dorsaria.resultpage;

final class ShowPrimaryAdRunnable implements Runnable {
    private final ResultPage page;

    ShowPrimaryAdRunnable(ResultPage resultPage) {
        this.page = resultPage;
    }

    @Override
    public final void run() {
        ResultPage.showAd(this.page.primaryAd);
    }
}
