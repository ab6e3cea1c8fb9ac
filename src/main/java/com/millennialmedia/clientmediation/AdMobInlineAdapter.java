/*
 * Shows an AdMob banner inside a container layout for the SDK's inline ad flow. init only stores
 * the listener and reports success. display checks its inputs, picks a banner size from the
 * requested pixel size, and ties the banner to the host activity's pause, resume and destroy
 * events. It then builds and loads the AdView on the UI thread, and AdMob results and user actions
 * come back through an AdListener to the InlineAdapterListener. setMediationInfo has to be called
 * before display, which fails without an ad unit ID.
 */
package com.millennialmedia.clientmediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.MMLog;
import com.millennialmedia.internal.ActivityListenerManager;
import com.millennialmedia.internal.adadapters.InlineAdapter;
import com.millennialmedia.internal.adadapters.MediatedAdAdapter;
import com.millennialmedia.internal.utils.EnvironmentUtils;
import com.millennialmedia.internal.utils.ThreadUtils;
import com.millennialmedia.internal.utils.Utils;
import com.millennialmedia.internal.utils.ViewUtils;

public class AdMobInlineAdapter extends InlineAdapter implements View.OnAttachStateChangeListener, MediatedAdAdapter
{
    private static final String TAG = AdMobInlineAdapter.class.getSimpleName();
    /**
     * Supplies the AdMob ad unit ID through its spaceId; set by setMediationInfo.
     */
    private MediationInfo mediationInfo;
    private InlineAdapterListener listener;
    private AdView adView;
    private AdListener adListener;
    /**
     * Key used to register and unregister activityListener with ActivityListenerManager; -1 is
     * treated as no host activity found.
     */
    private int activityHash;
    private ActivityListenerManager.ActivityListener activityListener;


    /**
     * Converts the requested pixel size to density-independent units by dividing by the display
     * density and rounding up, then returns the first standard banner that fits, in a fixed order.
     * For example, 960 by 150 pixels at density 3.0 becomes 320 by 50 and yields BANNER. Because
     * order decides, 500 by 260 matches MEDIUM_RECTANGLE before FULL_BANNER, and anything under
     * 320 by 50 returns null.
     */
    private AdSize selectAdSize(int requestedWidth, int requestedHeight)
    {
        AdSize adSize = null;

        int adjustedWidth = (int) Math.ceil(requestedWidth / EnvironmentUtils.getDisplayDensity());
        int adjustedHeight = (int) Math.ceil(requestedHeight / EnvironmentUtils.getDisplayDensity());

        if (adjustedWidth >= 728 && adjustedHeight >= 90)
        {
            adSize = AdSize.LEADERBOARD;
        }
        else if (adjustedWidth >= 300 && adjustedHeight >= 250)
        {
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        else if (adjustedWidth >= 468 && adjustedHeight >= 60)
        {
            adSize = AdSize.FULL_BANNER;
        }
        else if (adjustedWidth >= 320 && adjustedHeight >= 50)
        {
            adSize = AdSize.BANNER;
        }

        if (MMLog.isDebugEnabled())
        {
            MMLog.d(TAG, "Selected AdSize = " + adSize + " for requested width = " + adjustedWidth + " and requested height = " + adjustedHeight);
        }

        return adSize;
    }
    /**
     * Reports the failure off the UI thread; shared by every input check in display and by AdMob
     * load failures.
     */
    private void notifyDisplayFailed()
    {
        ThreadUtils.runOffUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.displayFailed();
            }
        });
    }

    @Override
    public void init(Context context, InlineAdapterListener listener)
    {
        // Nothing needs preparing here, so success is reported at once; the stored listener
        // receives all later display and event callbacks.
        this.listener = listener;
        listener.initSucceeded();
    }

    @Override
    public void display(RelativeLayout containerLayout, int requestedWidth, int requestedHeight)
    {
        // check to see we received a layout
        if (containerLayout == null)
        {
            MMLog.e(TAG, "Unable to display, containerLayout is null.");
            notifyDisplayFailed();
            return;
        }
        // check to see if we received a context
        final Context context = containerLayout.getContext();
        if (context == null)
        {
            MMLog.e(TAG, "Unable to display, context is null.");
            notifyDisplayFailed();
            return;
        }

        // check to see if we could determine a compatible placement size
        final AdSize adSize = selectAdSize(requestedWidth, requestedHeight);
        if (adSize == null)
        {
            MMLog.e(TAG, "Unable to determine compatible ad size for placement.");
            notifyDisplayFailed();
            return;
        }

        // check to see if the mediation info is unavailable or space ID was not specified
        if (mediationInfo == null || Utils.isEmpty(mediationInfo.spaceId))
        {
            MMLog.e(TAG, "AdMob Ad Unit ID was not specified in the Mediation Info.");
            notifyDisplayFailed();
            return;
        }

        // get the activity hash needed to manage the AdView lifecycle
        activityHash = ViewUtils.getActivityHashForView(containerLayout);
        // Without a host activity, the AdView could not be paused, resumed or destroyed along with
        // it, so display stops here.
        if (activityHash == -1)
        {
            MMLog.e(TAG, "Could locate host activity needed to manage AdView lifecycle.");
            notifyDisplayFailed();
            return;
        }

        // create and register activity listener
        activityListener = new ActivityListenerManager.ActivityListener()
        {
            @Override
            public void onDestroyed(Activity activity)
            {
                super.onDestroyed(activity);

                if (adView != null)
                {
                    adView.destroy();
                }
            }

            @Override
            public void onPaused(Activity activity)
            {
                super.onPaused(activity);

                if (adView != null)
                {
                    adView.pause();
                }
            }

            @Override
            public void onResumed(Activity activity)
            {
                super.onResumed(activity);

                if (adView != null)
                {
                    adView.resume();
                }
            }
        };
        ActivityListenerManager.registerListener(activityHash, activityListener);
        // Lets onViewDetachedFromWindow unregister the activity listener once the container leaves
        // its window.
        containerLayout.addOnAttachStateChangeListener(this);

        // set the adListener
        adListener = new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdClosed called from AdMob.");
                }
                listener.onCollapsed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdFailedToLoad called from AdMob with error code: " + errorCode);
                }
                notifyDisplayFailed();
            }

            @Override
            public void onAdLeftApplication()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdLeftApplication called from AdMob.");
                }
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdLoaded called from AdMob.");
                }
                listener.displaySucceeded();
            }

            @Override
            public void onAdOpened()
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "onAdOpened called from AdMob.");
                }
                listener.onClicked();
                listener.onExpanded();
            }
        };

        // create and load the AdView on the UI thread
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // create the AdView
                adView = new AdView(context);
                adView.setAdUnitId(mediationInfo.spaceId);
                adView.setAdSize(adSize);
                adView.setAdListener(adListener);

                // set the request agent and add user data
                AdRequest.Builder builder = new AdRequest.Builder();
                AdMobMediationAdapter.setRequestAgent(context, builder);
                AdMobMediationAdapter.applyUserData(builder);

                // call for an ad
                adView.loadAd(builder.build());

                // add the AdView to the container layout
                containerLayout.addView(adView);
            }
        });
    }

    @Override
    public void setMediationInfo(MediationInfo mediationInfo)
    {
        this.mediationInfo = mediationInfo;
    }

    @Override
    public void onViewAttachedToWindow(View v)
    {

    }

    @Override
    public void onViewDetachedFromWindow(View v)
    {
        // The guard skips unregistering when no listener was ever registered or no host activity
        // was found.
        if (activityHash != -1 && activityListener != null)
        {
            ActivityListenerManager.unregisterListener(activityHash, activityListener);
        }
    }
}
