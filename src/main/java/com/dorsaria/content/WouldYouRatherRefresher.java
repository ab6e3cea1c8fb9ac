/*
 * Shows the activity's next would-you-rather item; when the manager returns null, showItem closes
 * the screen.
 */
package com.dorsaria.content;

final class WouldYouRatherRefresher implements Runnable {

    private final WouldYouRatherActivity activity;

    WouldYouRatherRefresher(WouldYouRatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showItem(activity.contentManager.nextWouldYouRather());
    }
}
