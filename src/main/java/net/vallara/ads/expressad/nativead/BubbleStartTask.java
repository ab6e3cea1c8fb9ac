/*
 * A Runnable that starts a flash on the binder's flashBubble. The field is read when the task
 * runs, so bindNativeAdView must have set it before then.
 */
package net.vallara.ads.expressad.nativead;

public final class BubbleStartTask implements Runnable {

    final NativeAdViewBinder binder;

    public BubbleStartTask(NativeAdViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        this.binder.flashBubble.startFlash();
    }
}
