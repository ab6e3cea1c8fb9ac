/*
 * Keeps one InMobiBanner per ad unit id for the process and drives its load.
 * InmobiBannerAdapter.requestAd reaches loadAd with the adapter as listener. loadAd builds a
 * banner sized from the placement and registers a listener that turns vendor events into notify
 * calls keyed by the id. It then stores the banner in banners and starts loading it.
 * InmobiBannerView later reads the banner from that map, so init must have set context before any
 * load or view build.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.InmobiCommon;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;

public class InmobiBannerManager extends AcbAdapter
{
	private static InmobiBannerManager instance;
	protected static String adType;
	Context context;

	/**
	 * Maps each ad unit id to its latest banner; a second load for the same id replaces the
	 * earlier entry, and InmobiBannerView reads the map directly.
	 */
	Map<String, InMobiBanner> banners;
	private String requestId;

	static {
		InmobiBannerManager.adType = "inmobiInterstitialAd";
	}

	/**
	 * Converts density-independent pixels with rounding: a 320 dp width at density 2.0 gives 640
	 * px, and 50 dp at density 1.5 gives 75.
	 */
	private int dpToPx(final int n) {
		return Math.round(n * this.context.getResources().getDisplayMetrics().density);
	}

	public static InmobiBannerManager getInstance() {
		if (InmobiBannerManager.instance == null) {
			synchronized (InmobiBannerManager.class) {
				if (InmobiBannerManager.instance == null) {
					InmobiBannerManager.instance = new InmobiBannerManager();
				}
			}
		}
		return InmobiBannerManager.instance;
	}

	private InmobiBannerManager() {
		this.banners = new HashMap<String, InMobiBanner>();
	}

	@Override
	protected final void init(final Application application, final Handler handler, final Runnable runnable) {
		// The application context, not an activity, is kept, since loadAd and InmobiBannerView use
		// it for every later banner and inflation.
		this.context = application.getApplicationContext();
		InmobiCommon.initSdk(application, new Runnable() {
			@Override
			public final void run() {
				// The shared SDK start reports back through this callback; the real initialized
				// state then picks success or failure, both given the same handler and runnable.
				if (InmobiCommon.isInitialized()) {
					InmobiBannerManager.this.onInitSuccess(handler, runnable);
					return;
				}
				InmobiBannerManager.this.onInitFailed(handler, runnable);
			}
		}, handler);
	}

	@Override
	protected final void release() {
	}

	// Banners are shown through their view, so there is nothing to do here
	@Override
	protected final void showAd(final String s) {
	}

	@Override
	protected final void loadAd(final String s, final AcbAdapterListener AcbAdapterListener) {
		final AcbPlacement placement = ((InmobiBannerAdapter)AcbAdapterListener).getPlacement();
		// When the placement's vendor config forbids a request, loading fails with code 14 and no
		// banner is created.
		if (!AcbUtils.canRequest(AcbContextHolder.getContext(), placement.vendorConfig)) {
			this.notifyLoadFailed(s, AcbError.create(14));
		}
		else {
			try {
				// The ad unit id must parse as a long after trimming; a non-numeric id throws here
				// and the outer catch reports a load failure.
				final InMobiBanner banner = new InMobiBanner(this.context, Long.parseLong(s.trim()));
				final AcbPlacement acbPlacement = ((InmobiBannerAdapter)AcbAdapterListener).getPlacement();
				final int dpToPx = this.dpToPx(acbPlacement.getAdSize().width);
				final int dpToPx2 = this.dpToPx(acbPlacement.getAdSize().height);
				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx2);
				// Rules 12 and 14 are RelativeLayout.ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL, so
				// the banner sits bottom-centre in its container.
				layoutParams.addRule(12);
				layoutParams.addRule(14);
				banner.setLayoutParams(layoutParams);
				// A one-slot array lets the listener, created first, read the span id that is only
				// assigned just before load.
				final String[] callRequestId = new String[1];
				banner.setListener(new InMobiBanner.BannerAdListener() {
					@Override
					public final void onAdDismissed(final InMobiBanner inMobiBanner) {
						AcbLog.debug("AcbInmobiBannerManager", "=onAdDismissed");
						InmobiBannerManager.this.notifyDismissed(s);
					}

					@Override
					public final void onAdDisplayed(final InMobiBanner inMobiBanner) {
						AcbLog.debug("AcbInmobiBannerManager", "=onAdDisplayed");
						InmobiBannerManager.this.notifyDisplayed(s);
					}

					@Override
					public final void onAdInteraction(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
						AcbLog.debug("AcbInmobiBannerManager", "=onAdInteraction");
						InmobiBannerManager.this.notifyClicked(s);
					}

					@Override
					public final void onAdLoadFailed(final InMobiBanner inMobiBanner, final InMobiAdRequestStatus inMobiAdRequestStatus) {
	                    AcbCacheStore.end(callRequestId[0]);
						AcbLog.debug("AcbInmobiBannerManager", "=onAdLoadFailed +"
							+ inMobiAdRequestStatus.getMessage());
						InmobiBannerManager.this.notifyLoadFailed(s, AcbError.create("InmobiBanner", inMobiAdRequestStatus.getMessage()));
					}

					@Override
					public final void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
	                    AcbCacheStore.end(callRequestId[0]);
						AcbLog.debug("AcbInmobiBannerManager", "=onAdLoadSucceeded");
						InmobiBannerManager.this.notifyLoaded(s);
					}

					@Override
					public final void onAdRewardActionCompleted(final InMobiBanner inMobiBanner, final Map<Object, Object> map) {
						AcbLog.debug("AcbInmobiBannerManager", "=onAdRewardActionCompleted");
					}

					@Override
					public final void onUserLeftApplication(final InMobiBanner inMobiBanner) {
						AcbLog.debug("AcbInmobiBannerManager", "=onUserLeftApplication");
					}
				});
	            this.banners.put(s, banner);
				// With auto refresh off, the banner gets a new ad only when loadAd runs again for
				// its id.
				banner.setEnableAutoRefresh(false);
				// Any Throwable from onLoadStarted is caught, so the vendor load still starts.
				try {
				    ((AcbBannerAdapter)AcbAdapterListener).onLoadStarted();
				}
				catch (Throwable t) {
				    try {
	                    com.crashlytics.android.c.l.f().a(t);
	                }
	                catch(Throwable e) {
	                }
				}
	            // Begun just before load(), so the measured span covers only the vendor request. Each
	            // load's callbacks end their own span.
	            this.requestId = callRequestId[0] = AcbCacheStore.begin("adapter_request_async", "vendor", "INMOBIBANNER");
				banner.load();
			}
			catch (Throwable t) {
				// Any failure while building or starting the banner, such as a non-numeric id,
				// becomes a load failure for this id.
				this.notifyLoadFailed(s, AcbError.create("InmobiBanner", t.getMessage()));
			}
		}
	}

	@Override
	protected final void removeAd(final String key) {
		// Once the entry is gone, a later InmobiBannerView.buildView for this id finds no banner
		// and returns null.
		this.banners.remove(key);
	}
}
