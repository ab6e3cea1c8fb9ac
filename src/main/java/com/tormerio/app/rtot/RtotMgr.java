/*
 * Fetches per-task content from a server at session start and drops it at session end, holding at
 * most one task per name for the rest of the app to read. A session-start observer checks the
 * user's segment and the configured task list, then fetchContentFromServer builds a request and
 * stores the parsed response in taskMap. getContent and event read that map: until the fetch
 * callback has run, getContent returns an empty object and event sends nothing. Listeners learn
 * that the map is ready from the "rtot_get_task_content_finished" notification, which is posted on
 * success and on failure.
 */
package com.tormerio.app.rtot;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.utils.HSVersionControlUtils;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.HSServerAPIConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.countrycode.HSCountryCodeManager;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtotMgr {
    /**
     * Chosen once, when the class loads, from the debugging flag; "get" and "event" are appended
     * to it to form the two endpoints.
     */
    private static String SERVER_API_URL;
    static {
        if (HSLog.isDebugging()) {
            SERVER_API_URL = "http://203.0.113.10/rtot/";
        } else {
            SERVER_API_URL = "https://rtot.example/rtot/";
        }
    }

    /**
     * Eagerly built, so the constructor registers both session observers the first time the class
     * is touched, such as by getInstance().
     */
    private static final RtotMgr instance = new RtotMgr();

    /**
     * The fetch currently in flight, if any; each new fetch cancels and replaces it.
     */
    private HSServerAPIConnection serverGetConnection;
    /**
     * Keyed by task name and filled from the connection callback while callers may read it, hence
     * the concurrent map.
     */
    private final Map<String, HSRtotTask> taskMap = new ConcurrentHashMap<>();

    public static RtotMgr getInstance() {
        return instance;
    }

    private RtotMgr() {
        HSGlobalNotificationCenter.addObserver("hs.diverse.session.SESSION_START", new INotificationObserver() {
            @Override
            public void onReceive(String notificationName, HSBundle bundle) {
                // A user fetches only when their token is below the configured percentage. For
                // example, a token of 37 fetches at a percentage of 50 but not at 30, and the
                // default of 0 means nobody fetches.
                int segment = HSConfig.getTestUserToken();
                int requestPercentage = HSConfig.optInteger(0, "libRtot", "RequestPercentage");
                List tasks = HSConfig.getList("libRtot", "Tasks");
                if (HSLog.isDebugging()) {
                    HSLog.d("Rtot percentage " + segment + " < " + requestPercentage + " ?");
                    HSLog.d("Rtot config tasks " + tasks.size());
                }
                // Requires at least one configured task as well, since the request advertises the
                // tasks as its "capacity".
                if (segment < requestPercentage && tasks.size() > 0) {
                    // should fetch content
                    fetchContentFromServer();
                }
            }
        });

        HSGlobalNotificationCenter.addObserver("hs.diverse.session.SESSION_END", new INotificationObserver() {
            @Override
            public void onReceive(String notificationName, HSBundle bundle) {
                // Emptying the map at session end keeps content from one session from being served
                // in the next.
                clearContent();
            }
        });
    }

    public void init() {
    }

    /**
     * Shared base for both the get and event requests; app_id falls back to 0 when not configured.
     */
    private JSONObject createServerApiRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", HSConfig.optInteger(0, "libCommons", "AppID"));
            json.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null for any task name that the last fetch did not store.
     */
    private HSRtotTask getTask(String name) {
        return taskMap != null ? taskMap.get(name) : null;
    }

    /**
     * Adds country, app version and the configured task names; "capacity" is omitted entirely when
     * the list is empty.
     */
    private JSONObject createGetJson() {
        JSONObject json = createServerApiRequestJson();
        try {
            json.put("country", HSCountryCodeManager.getInstance().getCountryCode());
            json.put("version", HSVersionControlUtils.getAppVersionName());

            JSONArray contentArray = new JSONArray();
            List<String> tasks = (List<String>) HSConfig.getList("libRtot", "Tasks");
            for (String task : tasks) {
                contentArray.put(task);
            }
            if (contentArray.length() > 0) {
                json.put("capacity", contentArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void clearContent() {
        if (HSLog.isDebugging()) {
            HSLog.d("Clear tasks content");
        }
        taskMap.clear();
    }

    /**
     * Cancels any earlier request first, so an older response can't overwrite newer data.
     */
    private void fetchContentFromServer() {
        if (serverGetConnection != null) {
            serverGetConnection.cancel();
            serverGetConnection = null;
        }

        final JSONObject json = createGetJson();
        if (HSLog.isDebugging()) {
            HSLog.d("rtot", SERVER_API_URL + "get?" + json);
        }

        // The map is emptied before the request starts, so content lookups return nothing until
        // this response has been parsed.
        clearContent();

        serverGetConnection = new HSServerAPIConnection(SERVER_API_URL + "get", HttpRequest.Method.GET, json);
        serverGetConnection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(HSHttpConnection conn) {
                if (HSLog.isDebugging()) {
                    HSLog.d("rtot", "get response: " + conn.getBodyJSON());
                }

                if (isServerApiResponseOK(conn)) {
                    JSONArray dataArray = conn.getBodyJSON().optJSONArray("data");
                    if (dataArray != null) {
                        // Entries that aren't objects, or lack a task name, test id, content
                        // object or content_id inside it, are skipped silently.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonData = dataArray.optJSONObject(i);
                            if (jsonData == null) {
                                continue;
                            }
                            String taskName = jsonData.optString("task");
                            String testID = jsonData.optString("test_id");
                            JSONObject jsonContent = jsonData.optJSONObject("content");

                            // we do not accept an empty string as a valid value here
                            if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(testID) && jsonContent != null) {
                                String contentID = jsonContent.optString("content_id");
                                if (!TextUtils.isEmpty(contentID)) {
                                    HSRtotTask task = new HSRtotTask(taskName, testID, contentID, jsonContent);
                                    // If two entries share a task name, the later one in the array
                                    // replaces the earlier.
                                    taskMap.put(taskName, task);
                                }
                            }
                        }
                    }
                }

                // Posted whether or not the response was valid, so a listener can't tell from it
                // alone that content exists.
                HSGlobalNotificationCenter.sendNotificationOnMainThread("rtot_get_task_content_finished");
            }

            @Override
            public void onConnectionFailed(HSHttpConnection conn, HSError error) {
                HSGlobalNotificationCenter.sendNotificationOnMainThread("rtot_get_task_content_finished");
                if (HSLog.isDebugging()) {
                    HSLog.d("rtot", "get failed: " + error);
                }
            }
        });

        serverGetConnection.startAsync();
    }

    /**
     * Requires a successful connection, a JSON body and a "meta" object whose "code" is 200. A
     * body whose meta code is 500 returns false, and nothing is stored.
     */
    private boolean isServerApiResponseOK(HSHttpConnection conn) {
        if (conn.isSucceeded()) {
            final JSONObject response = conn.getBodyJSON();
            if (response != null) {
                JSONObject jsonMeta = response.optJSONObject("meta");
                if (jsonMeta != null) {
                    return jsonMeta.optInt("code") == 200;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a task that the last fetch did not store. Otherwise it reports the action
     * with that task's test and content ids, and starts the request from the main looper through a
     * Handler.
     */
    public static void event(String taskName, String action) {
        HSRtotTask task = getInstance().getTask(taskName);
        if (task != null) {
            JSONObject json = getInstance().createServerApiRequestJson();
            try {
                json.put("task", task.getTaskName());
                json.put("test_id", task.getTestId());
                json.put("content_id", task.getContentId());
                json.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (HSLog.isDebugging()) {
                HSLog.d("rtot", SERVER_API_URL + "event?" + json);
            }

            final HSServerAPIConnection connection = new HSServerAPIConnection(SERVER_API_URL + "event", HttpRequest.Method.GET, json);
            new Handler(HSApplication.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.startAsync();
                }
            });
        }
    }

    /**
     * Never returns null: it falls back to a fresh empty object, while a stored task yields its
     * own content object.
     */
    public static JSONObject getContent(String taskName) {
        JSONObject json = null;
        HSRtotTask task = getInstance().getTask(taskName);
        if (task != null) {
            json = task.getContentJSON();
        }
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }
}
