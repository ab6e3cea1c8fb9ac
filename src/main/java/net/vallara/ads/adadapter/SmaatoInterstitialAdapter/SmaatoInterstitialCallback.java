/*
 * Receives interstitial events from the Smaato SDK for one ad key and forwards each one to the
 * matching notify method on the manager. Two of the five callbacks first clear the manager's
 * pending request id from AcbCacheStore. Only the callback that can report a load posts its work
 * to the shared SDK handler; the other four call the manager on whatever thread the SDK uses.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;

final class SmaatoInterstitialCallback implements com.smaato.soma.interstitial.b {
    /**
     * Both fields are fixed at construction; the manager creates a new callback with the key
     * passed to loadAd on every load.
     */
    final SmaatoInterstitialManager manager;
    final String adKey;

    SmaatoInterstitialCallback(SmaatoInterstitialManager manager, String adKey) {
        this.manager = manager;
        this.adKey = adKey;
    }

    @Override
    public void a() {
        AcbCacheStore.remove(manager.requestId);
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                AcbLog.debug("AcbInmobiInterstitialManager", "onInterstitialLoaded is in = " + Thread.currentThread().getName());
                if (AcbLog.isDebug()) {
                    AcbLog.info("AcbInmobiInterstitialManager", "onInterstitialLoaded(), ad = " + manager.interstitialAd);
                }

                // A null interstitialAd at this point becomes a failure, so listeners get
                // notifyLoaded only when the manager still holds an ad to show.
                if (manager.interstitialAd == null) {
                    AcbLog.info("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                    manager.notifyFailed(adKey, AcbError.create("SmaatoInterstitial", "Smaato ad is null"));
                } else {
                    AcbLog.info("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, Smaato!");
                    manager.notifyLoaded(adKey);
                }
            }
        });
    }

    @Override
    public void b() {
        manager.notifyShown(adKey);
    }

    @Override
    public void c() {
        manager.notifyClicked(adKey);
    }

    @Override
    public void d() {
        manager.notifyClosed(adKey);
    }

    @Override
    public void e() {
        // Every failure is reported as no fill, since this callback receives no error detail from
        // the SDK.
        AcbCacheStore.remove(manager.requestId);
        AcbLog.info("AcbInmobiInterstitialManager", "onInterstitialFailed(), Load failed, Smaato! no fill");
        manager.notifyFailed(adKey, AcbError.create("SmaatoInterstitial", "Smaato is no fill"));
    }
}
