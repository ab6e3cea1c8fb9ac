package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.ads.common.utils.AcbLog;

/**
 * A loaded full-screen ad. The app shows it with show(activity, placement) and hears back through
 * listener.
 */
public abstract class AcbInterstitialViewBase extends AdItem {
    public InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onAdDisplayed();

        void onAdClosed();

        void onAdDisplayFailed();
    }

    protected AcbInterstitialViewBase(AcbPlacement placement) {
        super(placement);
    }

    public final void show(Activity activity, String placementName) {
        setCurrentActivity(activity);
        setFetchTag(placementName);
        show();
    }

    /**
     * The vendor's show.
     */
    protected abstract void show();

    @Override
    protected void notifyShown() {
        super.notifyShown();
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    @Override
    protected void notifyClosed() {
        super.notifyClosed();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    protected void notifyClicked() {
        AcbLog.debug("AcbInterstitialAd", "clicked " + getLogName());
    }

    /**
     * The vendor counted an impression; the display itself is reported by notifyShown.
     */
    protected void notifyImpression() {
        AcbLog.debug("AcbInterstitialAd", "impression " + getLogName());
    }

    protected void onShowFailed() {
        if (listener != null) {
            listener.onAdDisplayFailed();
        }
    }
}
