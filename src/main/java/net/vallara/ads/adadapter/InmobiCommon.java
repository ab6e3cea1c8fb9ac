/*
 * Initializes the InMobi SDK once, using an account id from remote config and a GDPR consent
 * object, and later pushes consent changes. If init is already done, initSdk runs the callback
 * inline. Otherwise it posts init to the supplied handler and posts the callback back to a Handler
 * made on the calling thread. updateGdprConsent posts its work to AcbHandlerManager's work
 * handler. Both SDK calls are bracketed by AcbCacheStore start and end records, closed in finally
 * blocks so each record ends even on a throw.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.thread.AcbHandlerManager;
import net.vallara.gdpr.GdprSettings;

public final class InmobiCommon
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
                    if (!initialized)
                    {
                        AcbLog.debug("InmobiAdCommon", "initialize");

                        // The account id lookup tries the banner, interstitial and native keys in
                        // turn; the first non-empty value wins.
                        String accountId = RemoteConfig.getString("", new String[]{"adAdapter", "inmobibanner", "accountid"});
                        if (TextUtils.isEmpty(accountId))
                        {
                            accountId = RemoteConfig.getString("", new String[]{"adAdapter", "inmobiinterstitial", "accountid"});
                        }
                        if (TextUtils.isEmpty(accountId))
                        {
                            accountId = RemoteConfig.getString("", new String[]{"adAdapter", "inmobinative", "accountid"});
                        }

                        if (!TextUtils.isEmpty(accountId))
                        {

                            // The consent object sets gdpr to 1 and reports the current grant
                            // state as gdpr_consent_available, the same shape that
                            // updateGdprConsent builds.
                            JSONObject consentObject = new JSONObject();
                            boolean grantConsent = GdprSettings.getInstance().isGranted();
                            consentObject.put("gdpr_consent_available", grantConsent);
                            consentObject.put("gdpr", 1);
                            String cacheKey = AcbCacheStore.startRecord("adapter_init", "vendor", "INMOBI");
                            try
                            {
                                InMobiSdk.init(application.getApplicationContext(), accountId, consentObject);
                            }
                            finally
                            {
                                AcbCacheStore.endRecord(cacheKey);
                            }

                        }
                        // Set even when no account id was found, so an unconfigured app never
                        // retries. A throw from init or from the JSON puts skips this line and
                        // leaves the flag false.
                        initialized = true;
                    }
                }
                catch (Throwable e)
                {
                    AcbLog.error("InmobiAdCommon", "init exception: " + " " + Log.getStackTraceString(e));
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
                    // Posted on success, on skip and on failure alike.
                    if (runnable != null)
                    {
                        callbackHandler.post(runnable);
                    }
                }
            }
        });
    }

    /**
     * Returns at once and the update runs later on the work handler, so the synchronized lock
     * covers only the post, not the SDK call.
     */
    public synchronized static void updateGdprConsent(final boolean grantConsent)
    {
        AcbHandlerManager.getInstance().workHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject consentObject;
                try
                {
                    consentObject = new JSONObject();
                    consentObject.put("gdpr_consent_available", grantConsent);
                    consentObject.put("gdpr", 1);
                    String cacheKey = AcbCacheStore.startRecord("adapter_init_gdpr", "vendor", "INMOBI");
                    try
                    {
                        InMobiSdk.updateGDPRConsent(consentObject);
                    }
                    finally
                    {
                        AcbCacheStore.endRecord(cacheKey);
                    }

                }
                catch (JSONException e)
                {
                    // Only a JSONException from building the object is caught here; it is logged
                    // at debug level and reported to Crashlytics.
                    AcbLog.debug("InmobiAdCommon", "JSONObject is exception = " + e.getMessage());
                    try
                    {
                        CrashlyticsCore.getInstance().logException(e);
                    }
                    catch (Throwable e1)
                    {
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
