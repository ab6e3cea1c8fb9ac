/*
 * Static client that reads topic variations and sends settings through a content provider. Each
 * call packs its extras into a Bundle and sends a named call through ProviderCaller to the
 * provider's URI. initialize must run first, because appContext stays null until then and every
 * call passes it. The typed getters fetch a raw variation through getVariation and convert it,
 * returning the caller's default when the value is missing, of the wrong type, or the call throws.
 */
package net.vallara.autopilot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.AutopilotPrefs;
import net.vallara.autopilot.core.AutopilotSettings;
import net.vallara.autopilot.util.AutopilotChecks;
import net.vallara.autopilot.util.DebugLog;
import net.vallara.autopilot.util.ProviderCaller;

public class Autopilot {

    /**
     * Set once by initialize. Being non-null is also what makes later initialize calls do nothing.
     */
    private static Context appContext = null;

    /**
     * Sends the topic and variation names as extras and reads the reply's serializable under the
     * call's own name. Any exception, including one from a null reply Bundle, is printed and
     * leaves null, which the getters treat as "use the default".
     */
    private static Object getVariation(String topicId, String variationName) {
        Serializable serializable = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_KEY_TOPIC_ID", topicId);
            bundle.putString("EXTRA_KEY_VARIATION_NAME", variationName);
            Bundle result = ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_GET_VARIATION_TO_TEST_NOW", null, bundle);
            serializable = result.getSerializable("CALL_GET_VARIATION_TO_TEST_NOW");
            if (!TextUtils.isEmpty(result.getString("AUTOPILOT_ASSERT_ERROR"))) {
                result.getString("AUTOPILOT_ASSERT_ERROR");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            new StringBuilder(" Autopilot-Variation  fail topicID=").append(topicId).append(" variationName=").append(variationName).append(" exception:").append(e.getMessage());
        }
        // Logged on success and failure alike, so a failed lookup shows value=null.
        DebugLog.log("Autopilot-Variation", " topicID=" + topicId + " variationName=" + variationName + " value=" + serializable);
        return serializable;
    }

    public static String getString(String topicId, String variationName, String defaultValue) {
        String value;
        try {
            Object variation = getVariation(topicId, variationName);
            // A non-String variation throws ClassCastException here, which is caught and yields
            // the default.
            value = variation != null ? (String) variation : defaultValue;
        } catch (Exception e) {
            new StringBuilder("getStringToTestNow err occur, topicID:").append(topicId).append(" variationName:").append(variationName).append(" msg:").append(e.toString());
            value = defaultValue;
        }
        return value;
    }

    /**
     * Only the first call has any effect. A later call with a different configName is ignored.
     */
    public static void initialize(Application application, String configName) {
        StringBuilder sb = new StringBuilder("SafeBox Log AutopilotConfig initialize  :");
        long currentTimeMillis = System.currentTimeMillis();
        sb.append(currentTimeMillis);
        if (appContext == null) {
            appContext = application.getApplicationContext();
            AutopilotSettings.configName = configName;
            if (AutopilotChecks.isDebugEnabled(application.getApplicationContext())) {
                DebugLog.enable();
                DebugLog.setContext(application.getApplicationContext());
            }
            // AutopilotLogger's static calls need this context, so they depend on initialize as
            // well.
            AutopilotLogger.appContext = appContext;
            // Only activity start and stop are forwarded, to the separate lifecycle URI. The other
            // callbacks do nothing.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public final void onActivityDestroyed(Activity activity) {
                }

                @Override
                public final void onActivityPaused(Activity activity) {
                }

                @Override
                public final void onActivityResumed(Activity activity) {
                }

                @Override
                public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public final void onActivityStarted(Activity activity) {
                    ProviderCaller.call(Autopilot.appContext, AutopilotProvider.getLifecycleCallUri(Autopilot.appContext), "CALL_ON_ACTIVITY_START", null, null);
                }

                @Override
                public final void onActivityStopped(Activity activity) {
                    ProviderCaller.call(Autopilot.appContext, AutopilotProvider.getLifecycleCallUri(Autopilot.appContext), "CALL_ON_ACTIVITY_STOP", null, null);
                }
            });
            if (AutopilotChecks.isRtotEnabled(appContext)) {
                ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_RTOT_INIT", null, null);
            }
            // The flag is marked before the request is sent, so a failing request is not repeated
            // while the flag stays set.
            if (!AutopilotPrefs.isDefaultConfigRequested(appContext)) {
                AutopilotPrefs.markDefaultConfigRequested(appContext);
                ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_REQUEST_REMOTE_CONFIG_DEFAULT", null, null);
            }
        }
    }

    /**
     * Unlike the getters, this catches nothing, so a failure in ProviderCaller reaches the caller.
     */
    public static void setAudienceProperty(String name, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_PROPERTY_NAME", name);
        bundle.putString("EXTRA_KEY_PROPERTY_VALUE", value);
        ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_AUDIENCE_STRING_PROPERTY", null, bundle);
    }

    /**
     * Returns false on any failure, including a null reply, so false means either not finished or
     * unknown.
     */
    public static boolean isConfigFetchFinished() {
        boolean finished = false;
        try {
            Bundle bundle = new Bundle();
            Bundle result = ProviderCaller.call(appContext, AutopilotProvider.getCallUri(appContext), "CALL_GET_HASE_CONFIG_FETCH_FINISHED", null, bundle);
            finished = result.getBoolean("CALL_GET_HASE_CONFIG_FETCH_FINISHED");
            if (!TextUtils.isEmpty(result.getString("AUTOPILOT_ASSERT_ERROR"))) {
                result.getString("AUTOPILOT_ASSERT_ERROR");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            new StringBuilder("exception:").append(e.getMessage());
        }
        return finished;
    }

    public static boolean getBoolean(String topicId, String variationName, boolean defaultValue) {
        boolean value;
        try {
            Object variation = getVariation(topicId, variationName);
            if (variation == null) {
                value = defaultValue;
            } else if (variation instanceof Boolean) {
                value = ((Boolean) variation).booleanValue();
            } else {
                // Only the text "true" counts, ignoring case and surrounding whitespace. " TRUE "
                // gives true, while "yes" gives false rather than the default. Types other than
                // Boolean and String give the default.
                if (variation instanceof String) {
                    value = "true".equalsIgnoreCase(((String) variation).trim());
                } else {
                    value = defaultValue;
                }
            }
        } catch (Exception e) {
            new StringBuilder("getBooleanToTestNow err occur, topicID:").append(topicId).append(" variationName:").append(variationName).append(" msg:").append(e.toString());
            value = defaultValue;
        }
        return value;
    }

    /**
     * Integer, Double and Float are widened. A String is trimmed and parsed, so "2.5 " gives 2.5,
     * and an unparsable one throws NumberFormatException, which yields the default. Other types,
     * such as Long, leave the default.
     */
    public static double getDouble(String topicId, String variationName, double defaultValue) {
        double value = defaultValue;
        try {
            Object variation = getVariation(topicId, variationName);
            if (variation != null) {
                if (variation instanceof Integer) {
                    value = (double) ((Integer) variation).intValue();
                } else if (variation instanceof Double) {
                    value = ((Double) variation).doubleValue();
                } else if (variation instanceof Float) {
                    value = (double) ((Float) variation).floatValue();
                } else if (variation instanceof String) {
                    value = Double.parseDouble(((String) variation).trim());
                }
            }
        } catch (Exception e) {
            new StringBuilder("getDoubleToTestNow err occur, topicID:").append(topicId).append(" variationName:").append(variationName).append(" msg:").append(e.toString());
            value = defaultValue;
        }
        return value;
    }
}
