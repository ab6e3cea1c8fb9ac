/*
 * Shows a charging-screen native ad that is loaded through NativeAdLoader, swapped in with a
 * fade-out and a scale-in animation, and reloaded on a configurable refresh timer. onScreenShown
 * starts a load and opens a timing period, onHidden detaches the ad, stops the timer and cancels
 * loading, and destroy releases all views. State is spread across the fields: nativeAdLoader marks
 * a load in flight, currentAdView is the attached ad, and pendingAdView keeps an ad detached by
 * onHidden so the next finished load can put it back. Each shown period ends by logging how many
 * ad views were added.
 */
package com.bravoria.chargingad.adview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bravoria.adadapter.AdDisplay;
import com.bravoria.nativeads.NativeAdLoader;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.utils.DelayTimer;

import java.util.List;

public class AcbChargingAdView extends FrameLayout {

    /**
     * Non-null only while a load is in flight; loadAndShowAd uses it to skip overlapping loads,
     * and it is cleared when the load finishes or in releaseLoader.
     */
    private NativeAdLoader nativeAdLoader;
    private DelayTimer refreshTimer;

    private ChargingAdItemView currentAdView;
    /**
     * Holds the view that onHidden detached, so a later load that yields no new ad can reattach it
     * instead of leaving the layout empty.
     */
    private ChargingAdItemView pendingAdView;

    private AdViewListener adViewListener;

    private String placementName;

    /**
     * Counts ad views added since the last analytics report; onShowTime is -1 whenever no shown
     * period is open.
     */
    private int showCount = 0;
    private long onShowTime = -1;

    /**
     * Starts the same load-and-show path as onScreenShown, but without setting onShowTime.
     */
    private BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAndShowAd();
        }
    };

    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUserPresent();
        }
    };

    public AcbChargingAdView(Context context) {
        this(context, null);
    }

    public AcbChargingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // placementName may be null; that is only logged, and the null is still passed to every
        // loader.
        placementName = AppConfig.getString(null, new String[]{"chargingAd", "PlacementName"});

        if (placementName == null) {
            Logger.debug(getClass().getName(), "chargingAd placement not found in Config");
        }

        // Preloads only if the chargingAd isInitiativePreload flag is set, which defaults to
        // false.
        preloadAd();
    }

    private void replaceAd(final AdDisplay adDisplay) {
        if (currentAdView == null) {
            createAdView(adDisplay);
        } else {
            // Fades the old ad out over 200 ms, then releases it and builds the new one once the
            // fade has ended.
            currentAdView
                    .animate()
                    .alpha(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeView(currentAdView);
                            // onHidden may have moved currentAdView to pendingAdView during the
                            // fade, leaving it null here, so it is checked before release.
                            if (currentAdView != null) {
                                currentAdView.release();
                            }
                            currentAdView = null;
                            createAdView(adDisplay);
                        }
                    })
                    .start();
        }
    }

    private void addAdView(final ChargingAdItemView adView) {
        showCount++;
        currentAdView = adView;
        // Any action on the item is reported to the listener as a change of this view.
        currentAdView.setItemViewListener(new ChargingAdItemView.ItemViewListener() {
            @Override
            public void onAction(ChargingAdItemView doNotDeleteParam) {
                if (adViewListener != null) {
                    adViewListener.onAdViewChanged(AcbChargingAdView.this);
                }
            }
        });
        addView(currentAdView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Measured sizes are only valid after layout, so the entrance animation waits for the
        // first global layout and then removes its own listener so it runs once.
        currentAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (currentAdView == null) {
                    return;
                }

                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentAdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    currentAdView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                float h = currentAdView.getMeasuredHeight();
                float w = currentAdView.getMeasuredWidth();
                currentAdView.setAlpha(0);
                currentAdView.setPivotX(w / 2);
                // The pivot is the horizontal center at three quarters of the height; for example,
                // a 400x200 view scales from (200, 150), growing from 0.2 to full size while
                // fading in over 500 ms.
                currentAdView.setPivotY(h * 3 / 4);
                currentAdView.setScaleX(0.2f);
                currentAdView.setScaleY(0.2f);
                currentAdView
                        .animate()
                        .alpha(1)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(500)
                        .start();
            }
        });
    }

    private void createAdView(AdDisplay adDisplay) {
        ChargingAdItemView adView = new ChargingAdItemView(getContext());
        adView.setAdDisplay(adDisplay);
        addAdView(adView);
    }

    private void preloadAd() {
        if (AppConfig.getBoolean(false, new String[]{"chargingAd", "isInitiativePreload"})) {
            // Uses a separate loader with no listener, so the preloaded ad is not displayed here.
            NativeAdLoader autoLoader = new NativeAdLoader(getContext(), placementName);
            autoLoader.load(1, null);
        }
    }

    private void loadAndShowAd() {
        if (nativeAdLoader == null) {
            nativeAdLoader = new NativeAdLoader(getContext(), placementName);

            System.currentTimeMillis();

            Analytics.logEvent("AcbChargingAd_NeedShowAd");

            nativeAdLoader.load(1, new NativeAdLoader.LoadListener() {
                @Override
                public void onAdFinished(NativeAdLoader loader, ErrorInfo error) {
                    Logger.debug(getClass().getName(), "load ad finished : " + error);
                    // A successful load triggers another preload, provided the preload flag is
                    // enabled.
                    if (error == null) {
                        preloadAd();
                    }
                    nativeAdLoader = null;
                    startRefreshTimer();
                    // The pending view is restored only when nothing is attached, meaning the view
                    // was hidden earlier and this load produced no new ad.
                    if (currentAdView == null && pendingAdView != null) {
                        addAdView(pendingAdView);
                        pendingAdView = null;
                    }
                }

                @Override
                public void onAdReceived(NativeAdLoader loader, List<AdDisplay> adDisplays) {
                    if (adDisplays != null && adDisplays.size() > 0) {
                        Analytics.logEvent("AcbChargingAd_AdShown");
                        replaceAd(adDisplays.get(0));
                    }
                }
            });
        }
    }

    private void startRefreshTimer() {
        // Refresh is on by default; any earlier timer is cancelled first, so at most one refresh
        // stays scheduled.
        if (AppConfig.getBoolean(true, new String[]{"chargingAd", "RefreshEnable"})) {

            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new DelayTimer();
            refreshTimer.runDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAndShowAd();
                }
            }, getRefreshIntervalInMs());
        }
    }

    private void onUserPresent() {
        onHidden();
    }

    private int getRefreshIntervalInMs() {
        // The config value is in seconds, so the default of 10 becomes 10000 ms and a setting of
        // 30 becomes 30000 ms.
        return AppConfig.getInt(10, new String[]{"chargingAd", "RefreshInterval"}) * 1000;
    }

    private void releaseLoader() {
        if (nativeAdLoader != null) {
            nativeAdLoader.cancel();
            nativeAdLoader = null;
        }
        // Clearing the loader lets the next loadAndShowAd start a fresh load.
        preloadAd();
    }


    public void onScreenShown() {
        // Starts the timing period whose ad count onHidden reports.
        onShowTime = System.currentTimeMillis();
        loadAndShowAd();
    }

    public void onHidden() {
        if (currentAdView != null) {
            // Only one parked view is kept; an older one is released before it is replaced.
            if (pendingAdView != null) {
                pendingAdView.release();
            }
            pendingAdView = currentAdView;
            currentAdView = null;
        }
        removeAllViews();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        releaseLoader();

        if (onShowTime != -1) {
            long time = System.currentTimeMillis();
            long intervalTime = time - onShowTime;
            // The count is logged once per shown period, then both the counter and the start time
            // are reset.
            if (intervalTime > 0) {
                Analytics.logEvent("AcbChargingAd_AdShowCountPerActivity", "count", String.valueOf(showCount));
                showCount = 0;
                onShowTime = -1;
            }
        }
    }

    public void destroy() {
        // onHidden has already parked currentAdView, so this mostly releases the pending view.
        onHidden();
        if (currentAdView != null) {
            currentAdView.release();
        }
        if (pendingAdView != null) {
            pendingAdView.release();
        }
        adViewListener = null;
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    public interface AdViewListener {
        void onAdViewChanged(AcbChargingAdView acbChargingAdView);
    }

}
