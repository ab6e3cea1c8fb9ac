/*
 * Drives the Smaato video SDK for interstitials through one process-wide instance shared by every
 * adapter. loadAd first checks the network policy. Then, on the SDK handler, it reads the app id
 * from remote config, builds a fresh video object in videoAd and wires a listener that turns SDK
 * callbacks into dispatch calls keyed by adName. It then sets the ids and starts loading. fetchAd
 * and destroyAd act on whatever videoAd currently holds, and requestId ties each load start to its
 * finish in the cache store.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.c.l;
import com.smaato.soma.video.a.h;
import com.smaato.soma.video.d;
import com.smaato.soma.video.d$2;
import com.smaato.soma.video.d$3;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class SmaatovideoInterstitialManager extends AcbAdapter {

    /**
     * Holds the most recent video object; each load replaces it, so fetchAd and destroyAd only
     * ever reach the latest one.
     */
    d videoAd;

    /**
     * Key shared by the ad view and the adapter for registering views and starting loads with this
     * manager.
     */
    protected static String adType = "smaatovideoInterstitialAd";
    private Context context;
    private static SmaatovideoInterstitialManager instance;
 	/**
 	 * Id returned by AcbCacheStore.start for the current load; the success and no-fill callbacks
 	 * pass it to finish, and a newer load overwrites it.
 	 */
 	String requestId;
	private SmaatovideoInterstitialManager() {
	}

	/**
	 * Lazily creates the single manager; the second null check inside the lock keeps two racing
	 * callers from both constructing one.
	 */
	public static SmaatovideoInterstitialManager getInstance() {
		if (instance == null) {
			synchronized (SmaatovideoInterstitialManager.class) {
				if (instance == null) {
					instance = new SmaatovideoInterstitialManager();
				}
			}
		}

		return instance;
	}


	@Override
	protected final void initWithContext(Application application, Handler handler, Runnable finishRunnable) {
		// Stores the application context that loadAd later uses to build each video object;
		// finishInit then completes initialization with the given handler and callback.
		context = application.getApplicationContext();
		finishInit(handler, finishRunnable);
	}

	@Override
	protected final void loadAd(final String adName, final AcbAdapter.AcbAdapterListener listener) {

		// The listener must be a SmaatovideoInterstitialAdapter; any other type throws
		// ClassCastException before any check runs.
		final AcbPlacement placement = ((SmaatovideoInterstitialAdapter) listener).getAdConfig();

		// A disallowed network type fails with error 14 before anything is posted to the handler.
		if (!AcbUtils.isNetworkAllowed(AcbContextHolder.getContext(), placement.networkType)) {
			this.dispatchFailed(adName, AcbError.of(14));
			return;
		}

		AcbSdkConfig.Holder.getInstance().initSdkHandler.post(new Runnable() {
			@Override
			public void run() {
				// The empty-string default makes a missing config key take the else branch, which
				// fails with error 15.
				String app_Id = RemoteConfig.getString("", new String[]{"adAdapter", "smaatovideointerstitial", "appid"});
                if (!TextUtils.isEmpty(app_Id)) {
					videoAd = new d( context);

                    com.smaato.soma.video.a_2 videoListener = new com.smaato.soma.video.a_2() {
                        @Override
                        public final void a() {

                            // Closes the cache-store entry opened before the load, then moves
                            // result handling onto the SDK handler.
                            AcbCacheStore.finish(requestId);

                            AcbSdkConfig.Holder.getInstance().initSdkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AcbLog.logInfo("AcbInmobiInterstitialManager", "onVideoLoaded is in = " + Thread.currentThread().getName());
                                    if(AcbLog.isDebugEnabled()) {
                                        AcbLog.logDebug("AcbInmobiInterstitialManager", "onVideoLoaded(), ad = " + videoAd);
                                    }

                                    // A null videoAd at this point is reported as a load failure
                                    // instead of a load.
                                    if (SmaatovideoInterstitialManager.this.videoAd == null) {
                                        AcbLog.logDebug("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, But The ad is Null, Return!");
                                        dispatchFailed(adName, AcbError.create("SmaatoInterstitial", "Smaato ad is null"));
                                    } else {
                                        AcbLog.logDebug("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, Smaato!");
                                        dispatchLoaded(adName);
                                    }
                                }
                            });

                        }

                        @Override
                        public final void b() {
                            dispatchClicked(adName);
                        }

                        @Override
                        public final void c() {
                            dispatchClosed(adName);
                        }

                        @Override
                        public final void d() {
                            dispatchShown(adName);
                        }

                        @Override
                        public final void e() {
                            // The no-fill path also closes the entry, but it dispatches the
                            // failure directly on the callback's thread instead of posting it.
                            AcbCacheStore.finish(requestId);

                            AcbLog.logDebug("AcbInmobiInterstitialManager", "onVideoFailed(), Load failed, Smaato! no fill");
                            dispatchFailed(adName, AcbError.create("SmaatoInterstitial", "Smaato is no fill"));
                        }
                    };

                    videoAd.g.a(videoListener);
					// app_Id and the first placement id must be decimal strings within long range;
					// otherwise Long.parseLong throws NumberFormatException inside this runnable,
					// before any load starts.
					videoAd.e.e = Long.parseLong(app_Id);
					videoAd.e.f = Long.parseLong(placement.placementIds[0]);
					videoAd.i = true;

					// Any Throwable from this start notification is handed to the reporting call
					// and then dropped, so the load still goes ahead.
					try {
                        ((AcbBannerAdapter) listener).onLoadStarted();

					} catch (Throwable e) {
						try {
							l.f().a(e);
						} catch (Throwable ignored) {

						}

					}

					// The entry opens just before the load call, so each callback that finishes it
					// measures from this point.
					requestId = AcbCacheStore.start("adapter_request_async", "vendor", "SMAATOVIDEOINTERSTITIAL");

                    new d$2(videoAd).b();

				} else {
					dispatchFailed(adName, AcbError.of(15));
				}
			}
		});

	}

	@Override
	protected final void onPause() {}

    @Override
    protected final void fetchAd(String adName) {
        // adName is ignored; every name acts on the single shared videoAd.
        d interstitial = videoAd;
        new d$3(interstitial).b();
    }

    @Override
    protected final void destroyAd(String adName) {

        // If no load has set videoAd yet, the first field access throws NullPointerException and
        // the outer catch ends the method quietly.
        d interstitial = videoAd;

        try {
            h.a();
            if (interstitial.a != null) {
                com.smaato.soma.video.b vastView = interstitial.a;
                // This inner catch keeps a failed view cleanup from skipping the drawing-cache
                // release and the resets that follow.
                try {
                    if (vastView.e_3 != null) {
                        vastView.e_3.stopTracking();
                    }
                    vastView.b();
                    vastView.b_3 = null;
                    vastView.setVastAdListener(null);
                    vastView.setVastAd(null);
                } catch (Exception e) {
                }
                interstitial.a.destroyDrawingCache();
                // Nulling each field after its cleanup means a repeated destroyAd call skips the
                // parts already released.
                interstitial.a = null;
            }
            if (interstitial.c_3 != null) {
                interstitial.c_3.a();

                interstitial.c_3 = null;
            }

            interstitial.d_3 = null;
        } catch (Exception e) {
        }
    }
}
