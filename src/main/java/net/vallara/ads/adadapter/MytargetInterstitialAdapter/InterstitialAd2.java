/*
 * Wraps a loaded myTarget interstitial object and reports its events to the base interstitial
 * class. The listener set in the constructor forwards b() to impressed, c() to clicked and d() to
 * closed. show2 launches MyTargetActivity, handing over the object's b field through the static
 * MyTargetActivity.a. A flag on that object makes the launch happen at most once, and thrown
 * errors end in notifyShowFailed.
 */
package net.vallara.ads.adadapter.MytargetInterstitialAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.my.target.player.view.c;
import com.my.target.common.MyTargetActivity;

import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.common.utils.AcbLog;

/**
 * InterstitialAd.
 */

public class InterstitialAd2 extends AcbInterstitialAd {

    private static final String TAG = InterstitialAd2.class.getSimpleName();
    private com.my.target.ads.a_2 interstitialAd;

    public InterstitialAd2(final AcbPlacement acbPlacement, com.my.target.ads.a_2 intersititialAd) {
        super(acbPlacement);
        this.interstitialAd = intersititialAd;
        // Assigning the c field replaces the listener the loading adapter set on this object; a()
        // and a(String) are left empty here.
        this.interstitialAd.c = new com.my.target.ads.a_2.a_3() {
            @Override
            public final void a() {
            }

            @Override
            public final void a(final String reason) {

            }

            @Override
            public final void b() {
                notifyAdImpressed();
            }

            @Override
            public final void c() {
                notifyAdClicked();
            }

            @Override
            public final void d() {
                notifyAdClosed();
            }
        };
    }

    @Override
    public final void show2() {
        AcbLog.debug(TAG, "show(), interstitialAd = " + interstitialAd);
        // A null object fails the show at once, without reaching the launch code.
        if (interstitialAd == null) {
            AcbError.create(20);
            notifyShowFailed();
        } else {
            try {
                if (interstitialAd != null) {
                    com.my.target.ads.a_2 ad = interstitialAd;
                    if (ad.b != null) {
                        c engine = ad.b;
                        Context adContext = ad.a;
                        // 只启动一次展示界面
                        if (!engine.b) {
                            // The flag is set before the launch, so a second show2 on the same
                            // object skips the launch.
                            engine.b = true;
                            // The b object travels to the activity through this static field, not
                            // through the intent.
                            MyTargetActivity.a = engine;
                            Intent intent = new Intent(adContext, MyTargetActivity.class);
                            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                            // context that is not an Activity, such as the application context.
                            if (!(adContext instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            adContext.startActivity(intent);
                        }
                    }
                }
            } catch (Throwable th) {
                com.google.a.a.a.a.a.a_2.a(th);
                AcbError.create(9);
                notifyShowFailed();
            }
        }
    }

    @Override
    public final boolean isReady() {
        return super.isReady();
    }

}
