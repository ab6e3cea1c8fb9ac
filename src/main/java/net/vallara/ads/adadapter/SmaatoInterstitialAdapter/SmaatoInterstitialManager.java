/*
 * Owns the single Smaato interstitial shared by all interstitial adapters under adKey. setup
 * stores the application context and starts the base adapter. After that, each loadAd builds a
 * fresh interstitial on the shared SDK handler and wires in a SmaatoInterstitialCallback, which
 * reports back through the manager's notify methods. showAd and reloadAd act on whichever
 * interstitial the most recent load created, so a load must have run first.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.c.l;
import com.smaato.soma.interstitial.a_2$4;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AcbBannerAdapter;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbUtils;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbSdkConfig;

public class SmaatoInterstitialManager extends AcbAdapter {
    private static SmaatoInterstitialManager instance;

    private Context context;
    /**
     * All adapters, wrappers and callbacks use this one key, so every interstitial placement
     * shares the same manager state.
     */
    protected static String adKey = "smaatoInterstitialAd";
    /**
     * Replaced on every load; package-private so SmaatoInterstitialCallback can check it and read
     * requestId.
     */
    com.smaato.soma.interstitial.a_2 interstitialAd;
    String requestId;

    private SmaatoInterstitialManager() {
    }

    public static SmaatoInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (SmaatoInterstitialManager.class) {
                if (instance == null) {
                    instance = new SmaatoInterstitialManager();
                }
            }
        }

        return instance;
    }

    @Override
    protected void setup(Application application, Handler handler, Runnable runnable) {
        // Keeps the application context, which every interstitial built later in loadAd is created
        // with.
        this.context = application.getApplicationContext();
        this.start(handler, runnable);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void reloadAd(String key) {
        a_2$4 task = new a_2$4(this.interstitialAd);
        task.b();
    }

    @Override
    protected void loadAd(final String key, final AcbAdapterListener listener) {
        // The listener must be a SmaatoInterstitialAdapter; any other listener type makes this
        // cast throw ClassCastException.
        final AcbPlacement placement = ((SmaatoInterstitialAdapter) listener).getPlacement();
        if (AcbUtils.isValid(this.context, placement.config)) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads adAdapter/smaatointerstitial/appid with an empty default; an empty
                    // value yields error 15, the same code the adapter uses for an empty placement
                    // id.
                    String appId = RemoteConfig.getString("", new String[]{"adAdapter", "smaatointerstitial", "appid"});
                    if (!TextUtils.isEmpty(appId)) {
                        interstitialAd = new com.smaato.soma.interstitial.a_2(context);
                        // Each fresh interstitial gets a new callback bound to this key.
                        interstitialAd.a(new SmaatoInterstitialCallback(SmaatoInterstitialManager.this, key));
                        interstitialAd.getAdSettings().e = Long.parseLong(appId);
                        interstitialAd.getAdSettings().f = Long.parseLong(placement.ids[0]);

                        // Failures are reported to Crashlytics; errors while reporting are ignored
                        try {
                            ((AcbBannerAdapter) listener).prepareView();
                        } catch (Throwable t) {
                            try {
                                l.f().a(t);
                            } catch (Throwable t2) {
                            }
                        }
                        // A new request id is generated per load and overwrites the previous one;
                        // the callback removes it from AcbCacheStore on either outcome.
                        requestId = AcbCacheStore.generateRequestId("adapter_request_async", "vendor", "SMAATOINTERSTITIAL");
                        interstitialAd.g();
                    } else {
                        notifyFailed(key, AcbError.create(15));
                    }
                }
            });
        } else {
            // An invalid placement config fails synchronously with code 14 before anything is
            // posted.
            this.notifyFailed(key, AcbError.create(14));
        }

    }

    @Override
    protected void showAd(String key) {
        // Acts on the interstitial from the latest load; before any load the field is null and
        // this call throws NullPointerException.
        interstitialAd.a();
    }
}
