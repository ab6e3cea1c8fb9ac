/*
 * Initializes the Criteo SDK once on a caller-supplied handler, then posts the callback to a
 * Handler bound to the calling thread. If init is already done, the callback runs inline on the
 * caller. The init call is bracketed by an AcbCacheStore record that a finally block closes. Any
 * Throwable is logged and reported to Crashlytics, and initialized stays false so a later call can
 * retry.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;

public final class CriteoCommon
{
    private static volatile boolean initialized = false;

    public synchronized static void initSdk(final Application application, final Runnable runnable, Handler handler)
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
                    // The flag is checked again because more than one init task may be queued
                    // before the first one sets it.
                    if (!initialized)
                    {
                        AcbLog.debug("CriteoAdCommon", "initialize");
                        String cacheKey = AcbCacheStore.startRecord("adapter_init", "vendor", "CRITEO");
                        try
                        {
                            com.criteo.a_2.a(application);
                        }
                        finally
                        {
                            AcbCacheStore.endRecord(cacheKey);
                        }

                        initialized = true;
                    }
                }
                catch (Throwable e)
                {
                    AcbLog.error("CriteoAdCommon", "init exception: " + " " + Log.getStackTraceString(e));
                    try
                    {
                        CrashlyticsCore.getInstance().logException(e);
                    }
                    catch (Throwable e1)
                    {
                    }
                }
                finally
                {
                    // The finally block runs on success and on failure, so a non-null callback is
                    // posted either way.
                    if (runnable != null)
                    {
                        callbackHandler.post(runnable);
                    }
                }
            }
        });
    }

    /**
     * Reads the volatile flag without taking the class lock.
     */
    public static boolean isInitialized()
    {
        return initialized;
    }
}
