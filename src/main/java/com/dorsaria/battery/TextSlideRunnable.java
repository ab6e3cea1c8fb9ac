package com.dorsaria.battery;

/**
 * Holds the percent to show. Running it sets the label, then slides it for 600 ms, with a listener
 * built from the owner attached to the slide.
 */
final class TextSlideRunnable implements Runnable {
    private final BatteryCleanActivity$4$2 owner;
    private final int percent;

    TextSlideRunnable(final BatteryCleanActivity$4$2 batteryCleanActivity$4$2, final int percent) {
        this.owner = batteryCleanActivity$4$2;
        this.percent = percent;
    }

    @Override
    public final void run() {
        final BatteryCleanActivity$4$2 batteryCleanActivity$4$2 = this.owner;
        final int percent = this.percent;
        batteryCleanActivity$4$2.this$0.val$a.percentTextView.setText(String.valueOf(percent));
        final int[] array = new int[2];
        // Both positions are in window coordinates, so their x difference is the shift that lines
        // up the two left edges.
        batteryCleanActivity$4$2.this$0.val$a.targetView.getLocationInWindow(array);
        final int[] array2 = new int[2];
        batteryCleanActivity$4$2.this$0.val$a.percentTextView.getLocationInWindow(array2);
        // Slide the text horizontally onto the target view's position.
        batteryCleanActivity$4$2.this$0.val$a.percentTextView.animate().translationX(array[0] - array2[0]).setDuration(600L).setListener(new BatteryCleanActivity$4$2$1(batteryCleanActivity$4$2)).start();
    }
}
