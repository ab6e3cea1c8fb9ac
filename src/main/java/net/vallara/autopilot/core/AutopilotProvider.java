/*
 * Serves Autopilot only through ContentProvider.call, branching on the method name; the query,
 * insert, update and delete hooks do nothing. Variation lookups read a config that is parsed
 * lazily from assets and kept for the provider's life. fetchFinished ties two methods together:
 * the fetch-finished query reports false until a posted default-config request has run on the main
 * looper.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import net.vallara.autopilot.util.DebugLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Answers Autopilot's calls from the default config shipped in assets (AutopilotSettings.configName):
 * a JSON object of topic ids, each an object of variation names and values. Log calls are counted
 * in the "autopilot_events" preferences; the first config request completes on the main thread and
 * then sends USER_INIT_COMPLETE, once.
 */
public class AutopilotProvider extends ContentProvider {
    /**
     * Sent only to this app's package, once the default config is loaded.
     */
    public static final String ACTION_USER_INIT_COMPLETE = "net.vallara.autopilot.USER_INIT_COMPLETE";
    public static final String EVENTS_FILE = "autopilot_events";

    /**
     * Null until getConfig first runs, then never null again: it holds an empty object if the
     * asset failed to load or parse.
     */
    private JSONObject config;
    private boolean fetchFinished;

    public static Uri getCallUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot/call");
    }

    public static Uri getLifecycleCallUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".autopilot/lifecycle");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized so that concurrent binder calls parse the asset only once. Setting the empty
     * object first caches a failed read too, so the read is not retried.
     */
    private synchronized JSONObject getConfig() {
        if (config == null) {
            config = new JSONObject();
            try (InputStream in = getContext().getAssets().open(AutopilotSettings.configName)) {
                // Loops because one read may return fewer bytes than the buffer sized by
                // available().
                byte[] data = new byte[in.available()];
                int read = 0;
                while (read < data.length) {
                    read += in.read(data, read, data.length - read);
                }
                config = new JSONObject(new String(data, "UTF-8"));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return config;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        DebugLog.log("AutopilotProvider", method);
        Bundle result = new Bundle();
        if ("CALL_GET_VARIATION_TO_TEST_NOW".equals(method)) {
            String topicId = extras.getString("EXTRA_KEY_TOPIC_ID");
            String variationName = extras.getString("EXTRA_KEY_VARIATION_NAME");
            // String.valueOf turns a missing id or name into the lookup key "null".
            JSONObject topic = getConfig().optJSONObject(String.valueOf(topicId));
            Object value = topic == null ? null : topic.opt(String.valueOf(variationName));
            // Strings, numbers and booleans are Serializable and are returned under the method
            // name as key. A missing topic or variation gives null and takes the error branch.
            if (value instanceof Serializable) {
                result.putSerializable(method, (Serializable) value);
            } else {
                result.putString("AUTOPILOT_ASSERT_ERROR", "no variation " + variationName + " in " + topicId);
            }
        } else if ("CALL_GET_HASE_CONFIG_FETCH_FINISHED".equals(method)) {
            result.putBoolean(method, fetchFinished);
        } else if ("CALL_AUDIENCE_STRING_PROPERTY".equals(method)) {
            // Stored as "audience_" plus the property name, and the reply stays empty.
            AutopilotPrefs.get(getContext()).edit().putString("audience_" + extras.getString("EXTRA_KEY_PROPERTY_NAME"),
                    extras.getString("EXTRA_KEY_PROPERTY_VALUE")).apply();
        } else if (method.startsWith("CALL_LOG_")) {
            // The key is the method name, then each extra that is present, in this fixed order,
            // joined by '/'. For example, CALL_LOG_EVENT with topic t1 and event e gives
            // CALL_LOG_EVENT/t1/e.
            StringBuilder key = new StringBuilder(method);
            if (extras != null) {
                for (String name : new String[]{"EXTRA_KEY_TOPIC_ID", "EXTRA_KEY_EVENT_NAME", "EXTRA_KEY_AD_TYPE", "EXTRA_KEY_AD_NETWORK"}) {
                    if (extras.containsKey(name)) {
                        key.append('/').append(extras.getString(name));
                    }
                }
            }
            SharedPreferences events = getContext().getSharedPreferences(EVENTS_FILE, Context.MODE_PRIVATE);
            // The first call for a key stores 1.
            events.edit().putInt(key.toString(), events.getInt(key.toString(), 0) + 1).apply();
        } else if ("CALL_REQUEST_REMOTE_CONFIG_DEFAULT".equals(method)) {
            // The reply returns before this runs, so callers learn of completion from the
            // broadcast or from a later fetch-finished query.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Every posted task after the first returns here, so the broadcast goes out
                    // once.
                    if (fetchFinished) {
                        return;
                    }
                    getConfig();
                    fetchFinished = true;
                    Intent intent = new Intent(ACTION_USER_INIT_COMPLETE);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }
            });
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
