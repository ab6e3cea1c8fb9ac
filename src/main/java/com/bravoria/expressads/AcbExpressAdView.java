/*
 * Shows one ad at a time for a placement and periodically replaces it with a slide animation.
 * refresh goes to refreshAd, which reuses an unexpired pendingAd or loads one through AdLoader. It
 * then goes to showAd, which adds the ad view and, after the first layout, slides it in over the
 * old one. Finally a callback clears isRefreshing, preloads the next ad and arms a Timer that
 * calls refresh again. Window, visibility and resume/pause events all pass through
 * handleWindowState, which starts or stops this cycle. destroy releases the ads, cancels the timer
 * and the load, and removes the config observer.
 */
package com.bravoria.expressads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bravoria.adadapter.AdapterAd;
import com.bravoria.expressads.adapter.ExpressAdPresenter;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.ConfigReader;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.SelectionListener;
import com.tormerio.commons.utils.AdResult;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.ResultCallback;
import com.tormerio.libcommon.utils.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AcbExpressAdView extends RelativeLayout {
    /**
     * Fixed at construction. It keys the config lookup, the loaders, the preload and every
     * analytics event.
     */
    private final String placementName;
    /**
     * Rebuilt from ConfigReader in the constructor and on every config-change notification. It
     * takes effect the next time a refresh is scheduled.
     */
    private ExpressAdConfig config;

    /**
     * Once set, refresh does nothing, and a slide-in that is still running skips its completion
     * work.
     */
    private boolean destroyed;
    /**
     * A flag tracked here rather than the real window state. It starts true, and only resume and
     * pause change it, because the attach and detach callbacks pass its current value back in.
     */
    private boolean attached;
    private boolean visible;
    /**
     * Stops a second refresh cycle from starting while one is loading or animating. The completion
     * callback built in refresh clears it.
     */
    private boolean isRefreshing;

    // Ad
    private AdLoader adLoader;
    private Timer refreshTimer;
    /**
     * The ad on screen, paired with the FrameLayout that wraps its view. It is released when the
     * next ad slides it out, or by destroy.
     */
    private Pair<AdapterAd, View> displayedAd;
    /**
     * Loaded but not yet shown. showAd hands it over to displayedAd. It is released when expired,
     * when its view cannot be created, or by destroy.
     */
    private AdapterAd pendingAd;

    // Listener
    private ExpressAdViewListener listener;

    // Stats
    private Integer loadCount = 0;
    /**
     * Counted since the last reportRefreshStats call, which reports and then zeroes both.
     */
    private Integer showCount = 0;
    /**
     * -1 means no visible period is being timed, which formatDuration reports as "-1".
     */
    private long visibleStartTime = -1L;

    // Click Analytics
    private boolean hasClicked;
    /**
     * Only the first click on this view instance is recorded, because hasClicked is never reset.
     */
    private long clickTime;
    private String clickedNetwork;

    /**
     * Config is read before refresh because scheduleRefresh needs it. visible is still false here,
     * so this first refresh only loads an ad into pendingAd and schedules nothing. The ad is shown
     * once the view becomes visible and refresh runs again.
     */
    public AcbExpressAdView(Context context, String placementName) {
        super(context);

        this.isRefreshing = false;
        this.clickTime = 0;
        this.hasClicked = false;
        this.pendingAd = null;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.placementName = placementName;
        this.initConfig(this.placementName);

        this.attached = true;
        NotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", configListener);

        Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "newInstance");
        this.refresh();
        Logger.debug("AcbExpressAdView", "new AcbExpressAdView");
        this.visibleStartTime = System.currentTimeMillis();
    }

    /**
     * Receives the first loaded ad, or null when the load returned none.
     */
    private interface AdReadyCallback {
        void onAdLoaded(AdapterAd acbNativeAd);
    }

    /**
     * onShown fires after each new ad finishes sliding in. onClicked fires on every click of the
     * displayed ad.
     */
    public interface ExpressAdViewListener {
        void onShown(AcbExpressAdView adView);

        void onClicked(AcbExpressAdView adView);
    }

    /**
     * Stats are reported before teardown so this instance's counts and visible time are logged.
     * After this, refresh is a no-op.
     */
    public void destroy() {
        Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "destroy");
        this.reportRefreshStats();
        this.removeAllViews();
        this.stopRefresh();
        this.cancelLoad();

        if (this.displayedAd != null) {
            this.displayedAd.first.release();
        }
        this.listener = null;

        NotificationCenter.removeObserver("hs.commons.config.CONFIG_CHANGED", configListener);

        if (this.pendingAd != null) {
            this.pendingAd.release();
            this.pendingAd = null;
        }

        this.destroyed = true;
    }

    /**
     * Ignored after destroy or while a cycle is running. When a cycle completes it preloads one ad
     * and schedules the next refresh, which loops back here for as long as scheduleRefresh keeps
     * arming the timer.
     */
    public void refresh() {
        if (!this.destroyed && !this.isRefreshing) {
            this.isRefreshing = true;
            this.refreshAd(new Runnable() {
                public void run() {
                    AcbExpressAdView.this.isRefreshing = false;
                    AcbExpressAdView.this.preloadAd();
                    AcbExpressAdView.this.scheduleRefresh(new Runnable() {
                        public void run() {
                            Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "autoRefresh");
                            AcbExpressAdView.this.refresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the tracked attached flag to true, which starts a refresh if it was false. The visible
     * flag is passed through unchanged.
     */
    public void resume() {
        handleWindowState(true, this.visible);
    }

    /**
     * Sets the tracked attached flag to false, which cancels the refresh timer. Loads already in
     * flight are not cancelled.
     */
    public void pause() {
        handleWindowState(false, this.visible);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(this.getClass().getName(),
                "onAttachedToWindow");
        // Passing this.attached keeps the attached flag unchanged, so attaching only reports the
        // view as visible.
        handleWindowState(this.attached, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(this.getClass().getName(),
                "onDetachedFromWindow");
        handleWindowState(this.attached, false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug(this.getClass().getName(),
                "onVisibilityChanged");
        // Android also calls this when an ancestor's visibility changes, so hiding a parent counts
        // as becoming invisible here.
        handleWindowState(this.attached, visibility == VISIBLE);
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * When the attached flag flips, only refreshing is started or stopped and the visibility
     * argument is ignored. Otherwise a visibility change is acted on while attached, but only
     * recorded while detached, so it starts nothing.
     */
    private void handleWindowState(boolean currentAttached, boolean currentVisible) {
        if (this.attached != currentAttached) {
            this.attached = currentAttached;
            if (this.attached) {
                this.refresh();
            } else {
                this.stopRefresh();
            }
        } else {
            if (this.attached) {
                updateVisibility(currentVisible);
            } else {
                this.setIsVisible(currentVisible);
            }
        }
    }

    private void setIsVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    /**
     * Acts only on a real change. Becoming visible starts timing and refreshes, which shows any
     * pending ad. Becoming invisible reports stats (which resets the timer start), cancels the
     * refresh timer and preloads.
     */
    private void updateVisibility(boolean currentVisible) {
        if (this.isAdVisible() != currentVisible) {
            this.setIsVisible(currentVisible);
            if (this.isAdVisible()) {
                Analytics.logEvent("AcbExpressAd_Viewed", "placement", this.placementName);

                Analytics.logEvent("AcbExpressAd_TriggerRefresh", "source", "visible");
                this.visibleStartTime = System.currentTimeMillis();
                Logger.debug(this.getClass().getName(),
                        "become visible");
                this.refresh();
                Logger.debug(this.getClass().getName(),
                        "isShown: " + this.isShown());
            } else {
                Logger.debug(this.getClass().getName(),
                        "become invisible");
                this.reportRefreshStats();
                this.stopRefresh();
                this.preloadAd();
            }
        }
    }


    /**
     * Reuses the pending ad while it is unexpired. Otherwise the stale one is released and a fresh
     * load runs. Either path ends in showAd, so onAdRefreshed runs exactly once whether or not
     * anything is shown.
     */
    private void refreshAd(final Runnable onAdRefreshed) {
        Logger.debug(this.getClass().getName(),
                "start refreshAd");
        if (this.pendingAd != null && !this.pendingAd.isExpired()) {
            this.showAd(new Runnable() {
                public void run() {
                    onAdRefreshed.run();
                }
            });
        } else {
            if (this.pendingAd != null) {
                this.pendingAd.release();
                this.pendingAd = null;
            }

            this.loadAd(new AdReadyCallback() {
                public void onAdLoaded(AdapterAd acbAd) {
                    AcbExpressAdView.this.pendingAd = acbAd;
                    AcbExpressAdView.this.showAd(new Runnable() {
                        public void run() {
                            onAdRefreshed.run();
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs onAdPresented straight away when the view is invisible (the pending ad is kept for
     * later), when there is no pending ad, or when its view cannot be created. Only a real display
     * delays the callback until the slide-in animation ends.
     */
    private void showAd(final Runnable onAdPresented) {
        if (!this.isAdVisible()) {
            onAdPresented.run();
        } else if (this.pendingAd != null) {
            View adView = this.pendingAd.createAdView(this.getContext());
            if (adView == null) {
                this.pendingAd.release();
                this.pendingAd = null;
                onAdPresented.run();
            } else {
                final Pair<AdapterAd, View> previous = this.displayedAd;
                final FrameLayout container = new FrameLayout(this.getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centres the wrap-content
                // container.
                params.addRule(13);
                container.setLayoutParams(params);
                container.addView(adView);

                this.displayedAd = new Pair<>(this.pendingAd, (View) container);
                this.pendingAd = null;
                // Every click notifies the listener and logs. Only the first click stores the time
                // and the vendor name.
                this.displayedAd.first.setClickListener(new AdapterAd.ClickListener() {
                    public void onAdClicked(AdapterAd ad) {
                        if(listener!=null) {
                            listener.onClicked(AcbExpressAdView.this);
                        }
                        if (!AcbExpressAdView.this.hasClicked) {
                            AcbExpressAdView.this.hasClicked = true;
                            AcbExpressAdView.this.clickTime = System.currentTimeMillis();
                            AcbExpressAdView.this.clickedNetwork = displayedAd.first.getVendor().getName();
                        }

                        Analytics.logEvent("AcbExpressAd_Clicked", placementName, ad.getVendor().getName());
                    }
                });
                this.addView(container);
                // Waits for the first layout so getMeasuredWidth is valid before the slide starts.
                // The listener removes itself so the switch runs once; the removal method was
                // renamed at API 16.
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            displayedAd.second.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            displayedAd.second.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        AcbExpressAdView.this.switchAdView(previous, displayedAd, new Runnable() {
                            public void run() {
                                // A destroy during the animation skips the callback, the count and
                                // the listener notification.
                                if (AcbExpressAdView.this.destroyed) {
                                    return;
                                }
                                if (displayedAd.first instanceof ExpressAdPresenter) {
                                    ((ExpressAdPresenter) displayedAd.first).onAdDisplayed();
                                }

                                onAdPresented.run();
                                showCount++;
                                notifyShown();
                                Analytics.logEvent(
                                        "AcbExpressAd_Shown",
                                        displayedAd.first.getVendorConfig().getPlacementName(),
                                        displayedAd.first.getVendorConfig().getVendor().getName()
                                        );
                            }
                        });
                    }
                });
            }
        } else {
            onAdPresented.run();
        }
    }

    private boolean isAdVisible() {
        return this.visible;
    }

    /**
     * The old container slides left by one measured width and is then removed and its ad released.
     * The new one starts one width to the right and slides to 0; for example, with a width of 1080
     * the old view moves to -1080 and the new one from 1080 to 0, both over 500 ms. The callback
     * waits only for the new view.
     */
    private void switchAdView(final Pair<AdapterAd, View> leaveView, final Pair<AdapterAd, View> enterView, final Runnable callback) {
        if (leaveView != null) {
            leaveView.second.animate().translationX((float) -this.getMeasuredWidth()).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    AcbExpressAdView.this.removeView(leaveView.second);
                    leaveView.first.release();
                }
            }).start();
        }

        float from = (float) this.getMeasuredWidth();
        enterView.second.setTranslationX(from);
        enterView.second.animate().translationX(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                callback.run();
            }
        }).start();
    }

    private void preloadAd() {
        // Asks AdLoader to preload one ad for this placement ahead of the next refresh.
        AdLoader.preload(this.getContext(), 1, this.placementName);
    }

    private void loadAd(final AdReadyCallback callback) {
        // In debug mode a second load while one is in flight is an assertion failure. Otherwise
        // the old loader is cancelled and replaced.
        if (Logger.isDebugging() && this.adLoader != null) {
            throw new AssertionError("loader != null");
        } else {
            if (this.adLoader != null) {
                this.adLoader.cancel();
            }

            this.adLoader = new AdLoader(this.getContext(), this.placementName);
            Logger.debug(this.getClass().getName(),
                    "start load ad");
            this.adLoader.load(1, new AdLoader.LoadListener() {
                private List<AdapterAd> loadedAds = new ArrayList<>();

                // The loader field is cleared before the callback so a later loadAd does not see
                // it as still running. The first ad collected is passed on, or null when none
                // arrived.
                public void onLoadFinished(AdLoader loader, AdResult adResult) {
                    Logger.debug(this.getClass().getName(),
                            "load ad finished : " + adResult);
                    AcbExpressAdView.this.adLoader = null;
                    Analytics.logEvent("AcbExpressAd_loadad", "load_set_null", "placementName_" +placementName);
                    callback.onAdLoaded(this.loadedAds.size() != 0 ? this.loadedAds.get(0) : null);
                }

                // May be called more than once per load, so ads are accumulated until
                // onLoadFinished.
                public void onAdsLoaded(AdLoader loader, List<AdapterAd> acbNativeAds) {
                    if (acbNativeAds != null) {
                        this.loadedAds.addAll(acbNativeAds);
                    }
                }
            });
            Analytics.logEvent("AcbExpressAd_loadad", "load", "placementName_" +placementName);
            // Counts load attempts, not successful loads.
            ++this.loadCount;
        }
    }

    private void cancelLoad() {
        if (this.adLoader != null) {
            this.adLoader.cancel();
            Analytics.logEvent("AcbExpressAd_loadad", "cancel", "placementName_" +placementName);
            this.adLoader = null;
        }
    }

    /**
     * Schedules only while attached, configured, enabled and visible. Any existing timer is
     * cancelled first so at most one refresh is pending.
     */
    private void scheduleRefresh(Runnable runnable) {
        if (this.attached && this.config != null && this.config.getRefreshConfig().isEnabled() && isAdVisible()) {
            this.stopRefresh();
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(runnable, (long) this.getRefreshIntervalInMs());
        }
    }

    private int getRefreshIntervalInMs() {
        // Converts the configured seconds to milliseconds, for example 30 to 30000. With no config
        // the result is 0.
        return this.config == null ? 0 : this.config.getRefreshConfig().getIntervalSeconds() * 1000;
    }

    private void stopRefresh() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
    }

    /**
     * Reacts only to the config-changed key and rebuilds the config for this placement.
     */
    private SelectionListener configListener = new SelectionListener() {
        public void onSelected(String key, ResultCallback resultCallback) {
            if (key.equals("hs.commons.config.CONFIG_CHANGED")) {
                AcbExpressAdView.this.initConfig(AcbExpressAdView.this.placementName);
            }
        }
    };


    private void notifyShown() {
        if (this.listener != null) {
            this.listener.onShown(this);
        }

    }

    private void initConfig(String placementName) {
        this.config = ExpressAdConfig.create(placementName, ConfigReader.getConfig("expressAds", placementName));
    }

    /**
     * Buckets visible time for analytics. Under 8 seconds gives the exact value, e.g. "5s". From 8
     * to 19 seconds it gives a four-second band; 13 gives 13/4*4 = 12, so "12-16s". From 20
     * seconds on it gives "20s-", and a start of -1 gives "-1".
     */
    private String formatDuration(long startTime, long endTime) {
        String duration = "-1";
        if (startTime != -1L) {
            long d = (endTime - startTime) / 1000L;
            if (d < 8L) {
                duration = String.valueOf(d) + "s";
            } else if (d < 20L) {
                duration = String.format(Locale.ENGLISH, "%d-%ds", d / 4L * 4L, d / 4L * 4L + 4L);
            } else {
                duration = "20s-";
            }
        }

        return duration;
    }

    /**
     * Logs both counters, plus a duration key for each counter that is still zero. It then zeroes
     * the counters and resets the start time, so a second call before becoming visible again
     * reports "-1".
     */
    private void reportRefreshStats() {
        Map<String, String> map = new HashMap<>();
        map.put("loadCount_" + this.placementName, this.loadCount.toString());
        map.put("showCount_" + this.placementName, this.showCount.toString());

        long endTime = System.currentTimeMillis();
        String duration = this.formatDuration(this.visibleStartTime, endTime);
        this.visibleStartTime = -1L;

        if (this.loadCount == 0) {
            map.put("loadCount_0_duration_" + this.placementName, duration);
        }

        if (this.showCount == 0) {
            map.put("showCount_0_duration_" + this.placementName, duration);
        }

        Analytics.logEvent("AcbExpressAd_RefreshCount", map);
        Analytics.logEvent("AcbExpressAd_VisibleTime", this.placementName, duration);
        this.loadCount = 0;
        this.showCount = 0;
    }
}
