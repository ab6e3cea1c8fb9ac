package net.vallara.ads.base;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.vallara.ads.adadapter.AdcaffeInterstitialAdapter.AdcaffeInterstitialAdapter;
import net.vallara.ads.adadapter.FacebookBannerAdapter.FacebookBannerAdapter;
import net.vallara.ads.adadapter.FacebookInterstitialAdapter.FacebookInterstitialAdapter;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.timer.AcbTimer;
import net.vallara.ads.common.utils.AcbCallback;
import net.vallara.ads.common.utils.AcbLog;

/**
 * Base of the vendor adapters: one adapter loads one ad unit once. load checks the vendor's SDK,
 * then runs the vendor's onLoad, which ends in notifyLoadSuccess or notifyLoadFailed.
 */
public abstract class AcbBannerAdapter {
    protected final Context context;
    protected final AcbPlacement placement;
    /** Bid timeout and bid expiry. */
    protected AcbTimer bidTimer;
    private AdLoadListener loadListener;
    private BidInfo bidInfo;
    private long loadStartTime;

    public interface AdLoadListener {
        void onLoaded(List<AdItem> ads, AcbCallback error);
    }

    public static final class BidInfo {
        public final String bidId = UUID.randomUUID().toString();
    }

    protected AcbBannerAdapter(Context context, AcbPlacement placement) {
        this.context = context.getApplicationContext();
        this.placement = placement;
        applyDefaultConfig();
    }

    /**
     * The adapter of the unit's vendor, or null for a vendor not in this build or not usable on
     * this device.
     */
    public static AcbBannerAdapter create(Context context, AcbPlacement placement) {
        switch (placement.getName().toLowerCase(Locale.ENGLISH)) {
            case "adcaffeinterstitial":
                return AdcaffeInterstitialAdapter.initSDK(context) ? new AdcaffeInterstitialAdapter(context, placement) : null;
            case "facebookbanner":
                return FacebookBannerAdapter.initSDK(context) ? new FacebookBannerAdapter(context, placement) : null;
            case "facebookinterstitial":
                return FacebookInterstitialAdapter.initSDK(context) ? new FacebookInterstitialAdapter(context, placement) : null;
            default:
                AcbLog.error("AcbBannerAdapter", "no adapter for vendor " + placement.getName());
                return null;
        }
    }

    /**
     * Starts the SDK of the adapter's vendor, then runs done; at once for a vendor that needs no
     * start.
     */
    public static void initializeSDK(AcbBannerAdapter adapter, Runnable done) {
        if (adapter instanceof AdcaffeInterstitialAdapter) {
            AdcaffeInterstitialAdapter.initializeSDK((Application) adapter.context, done);
        } else {
            done.run();
        }
    }

    /**
     * Defaults of the vendor for what the unit's config leaves out.
     */
    public void applyDefaultConfig() {
    }

    protected boolean isSdkInitialized() {
        return true;
    }

    protected abstract void onLoad();

    public final void load(AdLoadListener listener) {
        loadListener = listener;
        if (!isSdkInitialized()) {
            notifyLoadFailed(AcbError.create(22, placement.getName() + " SDK not ready"));
            return;
        }
        onLoad();
    }

    protected final void markLoadStart() {
        loadStartTime = SystemClock.elapsedRealtime();
    }

    protected final void markBidStart() {
        bidInfo = new BidInfo();
    }

    protected final BidInfo getBidInfo() {
        return bidInfo;
    }

    /**
     * How long a bid may take, in ms (adAdapter.VENDOR.bidtimeout, default 5000).
     */
    protected final long getBidTimeout() {
        return RemoteConfig.getInt(5000, "adAdapter", placement.getName().toLowerCase(Locale.ENGLISH), "bidtimeout");
    }

    protected final void notifyLoadSuccess(List<AdItem> ads) {
        AcbLog.debug("AcbBannerAdapter", placement.getName() + " loaded " + ads.size() + " in "
                + (SystemClock.elapsedRealtime() - loadStartTime) + " ms");
        AdLoadListener listener = loadListener;
        loadListener = null;
        if (listener != null) {
            listener.onLoaded(ads, null);
        } else {
            for (AdItem ad : ads) {
                ad.destroy();
            }
        }
    }

    protected final void notifyLoadFailed(AcbCallback error) {
        AdLoadListener listener = loadListener;
        loadListener = null;
        if (listener != null) {
            listener.onLoaded(null, error);
        }
    }

    /**
     * Ends the adapter: no result is reported after it.
     */
    public void destroy() {
        loadListener = null;
        if (bidTimer != null) {
            bidTimer.cancel();
        }
    }
}
