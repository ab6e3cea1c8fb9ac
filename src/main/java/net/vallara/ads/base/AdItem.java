package net.vallara.ads.base;

import android.app.Activity;

import net.vallara.AcbSettings;

/**
 * A loaded ad of any kind, as pooled by a placement.
 */
public abstract class AdItem {
    private static Activity currentActivity;

    public float cpm;
    public int loadOrder;
    /** The bid price, for vendors that bid. */
    public float price;
    protected final AcbPlacement placement;
    private final long loadTime = System.currentTimeMillis();
    private String fetchTag;
    private boolean destroyed;
    private OnAdDisplayListener displayListener;
    private OnAdClosedListener closedListener;

    public interface OnAdDisplayListener {
        void onAdDisplayed(AdItem adItem);
    }

    public interface OnAdClosedListener {
        void onAdClosed(AdItem adItem);
    }

    protected AdItem(AcbPlacement placement) {
        this.placement = placement;
        this.cpm = placement.cpm;
    }

    /**
     * The activity that last showed an ad.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public AcbPlacement getPlacement() {
        return placement;
    }

    public AcbPlacement getSource() {
        return placement;
    }

    /**
     * Package of the advertised app, for ads that name one.
     */
    public String getPackageName() {
        return null;
    }

    public String getLogName() {
        return placement.getName() + "@" + cpm;
    }

    public void setFetchTag(String fetchTag) {
        this.fetchTag = fetchTag;
    }

    /**
     * Past the unit's lifetime, or past the longest the app lets any ad live.
     */
    public boolean isExpired() {
        long age = System.currentTimeMillis() - loadTime;
        long appLimit = AcbSettings.Holder.getInstance().getAdExpiredMillis();
        return (placement.expireSeconds > 0 && age > placement.expireSeconds * 1000L) || (appLimit > 0 && age > appLimit);
    }

    /**
     * Two ads from the same ad unit conflict.
     */
    public boolean conflictsWith(AdItem other) {
        return other != null && other.placement == placement;
    }

    public void trimHead() {
    }

    public void trimTail() {
    }

    public void setDisplayListener(OnAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setClosedListener(OnAdClosedListener listener) {
        closedListener = listener;
    }

    protected void notifyShown() {
        if (displayListener != null) {
            displayListener.onAdDisplayed(this);
        }
    }

    protected void notifyClosed() {
        if (closedListener != null) {
            closedListener.onAdClosed(this);
        }
    }

    /**
     * Frees the ad; only the first call does anything.
     */
    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            doRelease();
        }
    }

    protected void doRelease() {
    }
}
