/*
 * Initializes the AdCaffe SDK at most once with an app id from remote config, then reports back
 * through a callback. initSdkAsync runs the callback inline if a previous run succeeded. Otherwise
 * it posts initSdk to the given handler, passing a Handler bound to the calling thread so the
 * callback returns to the caller's thread. The public initialized flag is the only shared state,
 * and it is set only after both the init call and the GDPR call return.
 */
package net.vallara.ads.adadapter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ad.adcaffe.network.AdCaffeManager;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.gdpr.GdprSettings;

public final class AdcaffeCommon
{
    public static volatile boolean initialized = false;

    public static void initSdk(Runnable runnable, Handler callbackHandler)
    {
        try
        {
            if (!initialized)
            {
                AcbLog.debug("AdcaffeAdCommon", "initialize");
                // An empty app id leaves initialized false, so each later call looks the id up
                // again and still posts the callback.
                String appId = RemoteConfig.getString("", new String[]{"adAdapter", "adcaffeinterstitial", "appid"});
                if (!TextUtils.isEmpty(appId))
                {
                    AdCaffeManager.init(AcbContextHolder.getContext(), appId, 1);
                    AdCaffeManager.getInstance(AcbContextHolder.getContext()).setGDPRGranted(GdprSettings.getInstance().isGranted());
                    initialized = true;
                }
            }
        }
        catch (Throwable error)
        {
            AcbLog.error("AdcaffeAdCommon", "init exception: " + Log.getStackTraceString(error));
        }
        finally
        {
            // The callback is posted after success, after an empty id and after a throw alike, but
            // only when both runnable and callbackHandler are non-null.
            if (runnable != null && callbackHandler != null)
            {
                callbackHandler.post(runnable);
            }
        }
    }

    public synchronized static void initSdkAsync(final Runnable runnable, final Handler handler)
    {
        if (initialized)
        {
            if (runnable != null)
            {
                runnable.run();
            }
            return;
        }

        // This Handler is created on the caller's thread before posting, so it binds to that
        // thread's Looper; new Handler() throws if the calling thread has no Looper.
        final Handler callbackHandler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AdcaffeCommon.initSdk(runnable, callbackHandler);
            }
        });
    }

    public static synchronized boolean isInitialized()
    {
        return initialized;
    }
}
