/*
 * Initializes the Amazon ads SDK once per process on a caller-supplied handler, using an app key
 * from remote config. If init is already done, initSdk runs the callback inline. Otherwise it
 * posts the work and later posts the callback to a Handler created on the calling thread. The
 * registration call sits inside an AcbCacheStore start/end record, so the record is closed even if
 * the call throws. Failures are logged and sent to Crashlytics, and initialized stays false so a
 * later call tries again.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.crashlytics.android.core.CrashlyticsCore;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;

public final class AmazonCommon
{

    private static volatile boolean initialized = false;

    public static synchronized void initSdk(final Application application, final Runnable runnable, Handler handler)
    {
        if (initialized)
        {
            if (runnable != null)
            {
                runnable.run();
            }
            return;
        }

        final Handler callbackHandler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The flag is checked again on the worker because several tasks can be queued
                    // before the first one sets it; only the first task to run does the work.
                    if (!initialized)
                    {
                        String appkey = RemoteConfig.getString("", new String[]{"adAdapter", "amazoninterstitial", "appkey"});
                        if (TextUtils.isEmpty(appkey))
                        {
                            AcbLog.error("AppKey is empty, initSDK failed.");
                            // Returning here still runs the finally block below, so the callback
                            // is posted even when the key is missing.
                            return;
                        }
                        String cacheKey = AcbCacheStore.startRecord("adapter_init", "vendor", "AMAZON");
                        try
                        {
                            AdRegistration.getInstance(appkey, application);
                        }
                        finally
                        {
                            AcbCacheStore.endRecord(cacheKey);
                        }
                        AdRegistration.useGeoLocation(true);
                        // Test mode and SDK logging are switched on only while
                        // AcbLog.isDebugging() returns true.
                        if (AcbLog.isDebugging())
                        {
                            AdRegistration.enableTesting(true);
                            AdRegistration.enableLogging(true);
                        }
                        // Set only after registration and all the option calls above return
                        // without throwing.
                        initialized = true;
                    }

                }
                catch (Exception e)
                {
                    AcbLog.warn("Failed to Create Ad, Amazon SDK init failed: " + e.getMessage());
                    try
                    {
                        CrashlyticsCore.getInstance().logException(e);
                    }
                    catch (Throwable throwable)
                    {
                    }
                }
                finally
                {
                    if (runnable != null)
                    {
                        callbackHandler.post(runnable);
                    }
                }
            }
        });
    }

    public static synchronized boolean isInitialized()
    {
        return initialized;
    }
}
