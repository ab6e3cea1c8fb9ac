/*
 * Shows a percent value in the owner's text view and slides that view horizontally to line up with
 * the owner's target view. Because it runs as a Runnable, it reads both window positions at the
 * moment it runs.
 */
package com.dorsaria.battery;

final class TextSlideRunnable implements Runnable {
    private final BatteryCleanActivity owner;
    private final int percent;

    TextSlideRunnable(final BatteryCleanActivity owner, final int percent) {
        this.owner = owner;
        this.percent = percent;
    }

    @Override
    public final void run() {
        final int percent = this.percent;
        owner.percentTextView.setText(String.valueOf(percent));
        // Both positions are read in window coordinates, so their x difference is the needed
        // shift: from an untranslated start, a target at 300 and text at 120 give translationX
        // 180.
        final int[] array = new int[2];
        owner.targetView.getLocationInWindow(array);
        final int[] array2 = new int[2];
        owner.percentTextView.getLocationInWindow(array2);
        // Slide the text horizontally onto the target view's position.
        owner.percentTextView.animate().translationX(array[0] - array2[0]).setDuration(600L).setListener(owner.slideEndListener).start();
    }
}
