/*
 * The constructor reads the switch style, posts the placement's activation to the SDK thread, then
 * posts watchPool to the same thread so it runs after activation, and tries an immediate updateAd.
 * Each switch fetches ads, adds the first one's view over the old one and destroys the old ad once
 * the style's animation ends. Pool changes only trigger a switch while nothing is shown, and
 * release detaches the container from the controller and destroys the shown ad.
 */
package net.vallara.ads.expressad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.expressad.transition.SwitchStyle;
import net.vallara.ads.loader.PlacementController;
import net.vallara.ads.loader.PlacementParams;

/**
 * Shows an express ad of one placement. updateAd switches to the next pooled ad with the
 * placement's switch style (its config's switchStyle); while no ad shows, the first ad loaded into
 * the pool is shown. With setAutoSwitchAd(seconds > 0) the ad is switched at that interval.
 */
public class ExpressAdContainer extends FrameLayout implements PlacementController.PriorityListener {
    private final String placementName;
    private final SwitchStyle switchStyle;
    private ExpressAdViewListener listener;
    private AcbBannerViewBase currentAd;
    private View currentView;
    private volatile PlacementController controller;
    private int autoSwitchSeconds;
    private boolean released;
    private final Runnable autoSwitch = new Runnable() {
        @Override
        public void run() {
            updateAd();
        }
    };

    public interface ExpressAdViewListener {
        void onAdClicked();

        void onAdClosed();
    }

    public ExpressAdContainer(Context context, String placementName, String chance) {
        super(context);
        this.placementName = placementName;
        this.switchStyle = SwitchStyle.fromValue(RemoteConfig.getMap(PlacementParams.EXPRESS.configId,
                placementName).get("switchStyle"));
        ExpressAdManager.getInstance().setPlacements(placementName);
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                watchPool();
            }
        });
        // If this first fetch finds nothing, onAdsChanged fills the container once the pool gets
        // an ad.
        updateAd();
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
        if (currentAd != null) {
            currentAd.viewListener = listener;
        }
    }

    /**
     * The pending switch is removed first, so at most one is queued; 0 or less only cancels.
     * Example: 30 posts updateAd after 30000 ms.
     */
    public void setAutoSwitchAd(int seconds) {
        autoSwitchSeconds = seconds;
        removeCallbacks(autoSwitch);
        if (seconds > 0) {
            postDelayed(autoSwitch, seconds * 1000L);
        }
    }

    /**
     * Shows the next pooled ad in place of the current one; keeps the current one when the pool
     * is empty.
     */
    public void updateAd() {
        // After release nothing is fetched and the auto-switch is not re-armed.
        if (released) {
            return;
        }
        List<AcbBannerViewBase> ads = ExpressAdManager.getInstance().fetchAds(placementName);
        if (!ads.isEmpty()) {
            // Captured so the callback destroys this ad, not whatever currentAd is when the
            // animation ends.
            final AcbBannerViewBase oldAd = currentAd;
            currentAd = ads.get(0);
            currentAd.viewListener = listener;
            View oldView = currentView;
            currentView = currentAd.getAdView(getContext());
            // Added before animating, as a Transition expects the new view already in the
            // container.
            addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            switchStyle.animate(this, oldView, currentView, new Runnable() {
                @Override
                public void run() {
                    if (oldAd != null) {
                        oldAd.destroy();
                    }
                }
            });
        }
        // Re-armed after every update, even an empty fetch, so auto-switching keeps retrying at
        // the interval.
        setAutoSwitchAd(autoSwitchSeconds);
    }

    /**
     * Hears the pool of the placement, on the SDK thread after the placement is activated.
     */
    private void watchPool() {
        // Runs on the SDK thread; a container released before this runs does not join the
        // listeners.
        PlacementController placement = ExpressAdManager.getInstance().getAdController(getContext(), placementName);
        if (placement != null && !released) {
            // The listener list belongs to the controller, so it is locked while adding and
            // removing.
            synchronized (placement.listeners) {
                placement.listeners.add(this);
            }
            // Volatile, so release on the main thread sees the controller set here on the SDK
            // thread.
            controller = placement;
        }
    }

    @Override
    public void onAdsChanged() {
        // An ad already shown is kept until updateAd or the auto-switch replaces it.
        if (currentAd == null) {
            updateAd();
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public void release() {
        released = true;
        removeCallbacks(autoSwitch);
        if (controller != null) {
            // Leaving the listeners stops onAdsChanged from refilling the released container.
            synchronized (controller.listeners) {
                controller.listeners.remove(this);
            }
        }
        if (currentAd != null) {
            // Cleared first so the ad no longer forwards clicks or closes to the caller's
            // listener.
            currentAd.viewListener = null;
            currentAd.destroy();
            currentAd = null;
        }
        removeAllViews();
    }
}
