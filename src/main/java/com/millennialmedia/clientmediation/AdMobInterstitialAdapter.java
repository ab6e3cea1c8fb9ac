/*
 * Loads an AdMob interstitial during init and shows it later on request. init builds an
 * AdListener, then creates and loads the interstitial on the UI thread. The load result ends
 * initialization: onAdLoaded reports initSucceeded and onAdFailedToLoad reports initFailed.
 * Opening, leaving the app and closing are passed on to the InterstitialAdapterListener.
 * setMediationInfo has to run before init's UI-thread task, which reads the ad unit ID from it.
 */
package com.millennialmedia.clientmediation;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.internal.adadapters.InterstitialAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.ThreadUtils;

public class AdMobInterstitialAdapter extends InterstitialAdapter implements MediatedAdAdapter
{
    private static final String TAG = AdMobInterstitialAdapter.class.getSimpleName();
    private MediationInfo mediationInfo;
    private com.google.android.gms.ads.InterstitialAd interstitial;
    private AdListener adListener;

    /**
     * Posts the failure off the UI thread; used by the null-context check and by AdMob load
     * failures.
     */
    private void notifyInitFailed()
    {
        ThreadUtils.runOffUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdMobInterstitialAdapter.this.listener.initFailed();
            }
        });
    }

    @Override
    public void init(final Context context, final InterstitialAdapterListener listener)
    {
        // the listener field is inherited from InterstitialAdapter
        this.listener = listener;

        // Without a context the interstitial cannot be created, so initialization ends here with
        // initFailed.
        if (context == null)
        {
            MMLog.e(TAG, "Could not initialize Interstitial, context is null");
            notifyInitFailed();
            return;
        }

        adListener = new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdClosed called by AdMob");
                }
                listener.onClosed();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdFailedToLoad called by AdMob with errorCode: " + i);
                }
                notifyInitFailed();
            }

            @Override
            public void onAdLeftApplication()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdLeftApplication called by AdMob");
                }
                // Leaving the application is reported as a click first, then as leaving the
                // application.
                listener.onClicked();
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdLoaded called by AdMob");
                }
                listener.initSucceeded();
            }

            @Override
            public void onAdOpened()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdOpened called by AdMob");
                }
                listener.shown();
            }
        };

        // The listener is attached before loadAd so the load result reaches it.
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                interstitial = new com.google.android.gms.ads.InterstitialAd(context);
                interstitial.setAdListener(adListener);
                interstitial.setAdUnitId(mediationInfo.spaceId);
                AdRequest.Builder builder = new AdRequest.Builder();

                AdMobMediationAdapter.setRequestAgent(context, builder);
                AdMobMediationAdapter.applyUserData(builder);

                interstitial.loadAd(builder.build());
            }
        });
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo)
    {
        this.mediationInfo = mediationInfo;
    }

    @Override
    public void show(Context context, InterstitialAd.DisplayOptions displayOptions)
    {
        // Only a loaded interstitial is shown; otherwise the call just logs a warning and no
        // listener callback is made.
        if (interstitial.isLoaded())
        {
            interstitial.show();
        }
        else
        {
            MMLog.w(TAG, "AdMob interstitial is not ready to be shown.");
        }
    }
}
