/*
 * Keeps one InMobiInterstitial per ad unit id for the process and drives load and display. loadAd
 * checks the placement's vendor config, then does the rest on the shared SDK handler. There it
 * builds the interstitial with a listener that turns vendor events into notify calls keyed by the
 * id, stores it and calls load. showAd later shows the stored interstitial. init must store the
 * application context first, because the posted load builds with it.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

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
import net.vallara.ads.common.utils.AcbErrorInfo;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig.AcbSdkConfigHolder;

public class InmobiInterstitialManager extends AcbAdapter
{
	private static InmobiInterstitialManager instance;
	private Context context;
	/**
	 * Maps each ad unit id to its latest interstitial; a repeated load replaces the entry, and
	 * showAd reads from it.
	 */
	private Map<String, InMobiInterstitial> interstitials;
	private String requestId;

	public static InmobiInterstitialManager getInstance() {
		if (InmobiInterstitialManager.instance == null) {
			synchronized (InmobiInterstitialManager.class) {
				if (InmobiInterstitialManager.instance == null) {
					InmobiInterstitialManager.instance = new InmobiInterstitialManager();
				}
			}
		}
		return InmobiInterstitialManager.instance;
	}

	private InmobiInterstitialManager() {
		this.interstitials = new HashMap<String, InMobiInterstitial>();
	}

	// Reports a display failure on the shared handler
	static void postDisplayFailed(final InmobiInterstitialManager manager, final String key, final AcbErrorInfo error) {
		// Unlike the other listener callbacks, a display failure is posted to the shared SDK
		// handler instead of being notified directly from the vendor callback.
		AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
			@Override
			public final void run() {
				manager.notifyDisplayFailed(key, error);
			}
		});
	}

	@Override
	protected final void init(final Application application, final Handler handler, final Runnable runnable) {
		// The application context is kept so the load posted later can build interstitials with
		// it.
		this.context = application.getApplicationContext();
		InmobiCommon.initSdk(application, new Runnable() {
			@Override
			public final void run() {
				// After the shared SDK start completes, the real initialized state picks success
				// or failure, both given the same handler and runnable.
				if (InmobiCommon.isInitialized()) {
					InmobiInterstitialManager.this.onInitSuccess(handler, runnable);
					return;
				}
				InmobiInterstitialManager.this.onInitFailed(handler, runnable);
			}
		}, handler);
	}

	@Override
	protected final void showAd(final String key) {
		// An id with nothing stored, for example before the posted load has run, is ignored
		// without any notification.
		if (this.interstitials.containsKey(key)) {
			this.interstitials.get(key).show();
		}
	}

	@Override
	protected final void loadAd(final String s, final AcbAdapterListener AcbAdapterListener) {
		final AcbPlacement placement = ((InmobiInterstitialAdapter)AcbAdapterListener).getPlacement();
		// When the vendor config forbids a request, failure code 14 is reported right away on the
		// caller's thread.
		if (!AcbUtils.canRequest(AcbContextHolder.getContext(), placement.vendorConfig)) {
			this.notifyLoadFailed(s, AcbError.create(14));
		}
		else {
			// Building and loading are posted to the shared SDK handler, so loadAd returns before
			// the interstitial is in the map.
			AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
				@Override
				public final void run() {
					try {
						// A one-slot array lets the listener, built before the span starts, end
						// the span id that is assigned just before load.
						final String[] loadRequestId = new String[1];
						// The ad unit id must parse as a long after trimming; otherwise the catch
						// below reports a load failure.
						final InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(InmobiInterstitialManager.this.context, Long.parseLong(s.trim()), new InMobiInterstitial.InterstitialAdListener2() {
							@Override
							public final void onAdDismissed(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDismissed");
								InmobiInterstitialManager.this.notifyDismissed(s);
							}

							@Override
							public final void onAdDisplayFailed(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayFailed");
								InmobiInterstitialManager.postDisplayFailed(InmobiInterstitialManager.this, s, AcbError.create("InmobiInterstitial", "Ad Display Failed"));
							}

							@Override
							public final void onAdDisplayed(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayed");
								InmobiInterstitialManager.this.notifyDisplayed(s);
							}

							@Override
							public final void onAdInteraction(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdInteraction");
								InmobiInterstitialManager.this.notifyClicked(s);
							}

							@Override
							public final void onAdLoadFailed(final InMobiInterstitial inMobiInterstitial, final InMobiAdRequestStatus inMobiAdRequestStatus) {
								AcbCacheStore.end(loadRequestId[0]);
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdLoadFailed");
								InmobiInterstitialManager.this.notifyLoadFailed(s, AcbError.create("InmobiInterstitial", inMobiAdRequestStatus.getMessage()));
							}

							@Override
							public final void onAdLoadSucceeded(final InMobiInterstitial inMobiInterstitial) {
								AcbCacheStore.end(loadRequestId[0]);
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdLoadSucceeded");
								InmobiInterstitialManager.this.notifyLoaded(s);
							}

							@Override
							public final void onAdReceived(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdReceived");
							}

							@Override
							public final void onAdRewardActionCompleted(final InMobiInterstitial inMobiInterstitial, final Map<Object, Object> map) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdRewardActionCompleted");
							}

							@Override
							public final void onAdWillDisplay(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onAdWillDisplay");
							}

							@Override
							public final void onUserLeftApplication(final InMobiInterstitial inMobiInterstitial) {
								AcbLog.debug("AcbInmobiInterstitialManager", "=onUserLeftApplication");
							}
						});
						InmobiInterstitialManager.this.interstitials.put(s, inMobiInterstitial);
			            // Any Throwable thrown in this step is caught, so the vendor load still
			            // starts.
			            try {
			                ((AcbBannerAdapter)AcbAdapterListener).onLoadStarted();
			            }
			            catch (Throwable t2) {
			                try {
			                    com.crashlytics.android.c.l.f().a(t2);
			                }
			                catch(Throwable e) {
			                }
			            }
			            // Held per load, so each load's callbacks end their own record.
			            loadRequestId[0] = AcbCacheStore.begin("adapter_request_async", "vendor", "INMOBIINTERSTITIAL");
						// The span has already begun when this runs, so both load callbacks find
						// an id to end.
						inMobiInterstitial.load();
					}
					catch (Throwable t) {
						// Failures are reported from inside the posted runnable, so the caller of
						// loadAd never sees the exception.
						InmobiInterstitialManager.this.notifyLoadFailed(s, AcbError.create("Inmobiinterstitial", t.getMessage()));
					}
				}
			});
		}
	}

	@Override
	protected final void release() {
	}

	@Override
	protected final void removeAd(final String key) {
		// After removal, showAd ignores this id until another load stores a new interstitial.
		this.interstitials.remove(key);
	}
}
