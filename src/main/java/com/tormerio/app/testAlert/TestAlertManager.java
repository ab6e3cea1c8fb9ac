/*
 * Listens for the task-content-finished notification and fetches the "RtotTestAlert" content. If
 * that content holds every field a test alert needs, it starts TestAlertActivity and passes the
 * JSON as a string extra. A single eager instance holds the observer, and nothing is shown until
 * init has registered it.
 */
package com.tormerio.app.testAlert;

import android.content.Intent;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.rtot.RtotMgr;
import com.tormerio.commons.notificationcenter.HSGlobalNotificationCenter;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;

import org.json.JSONObject;

public class TestAlertManager {

    private static final TestAlertManager instance = new TestAlertManager();

    /**
     * Runs on every "rtot_get_task_content_finished" notification, so the alert can be launched
     * once per notification. The event name and the bundle are ignored.
     */
    private final INotificationObserver rtotTaskFinish = new INotificationObserver() {
        @Override
        public void onReceive(String eventName, HSBundle bundle) {
            RtotMgr.getInstance();
            JSONObject data = RtotMgr.getContent("RtotTestAlert");
            getInstance().showRtotAlert(data, "RtotTestAlert");
        }
    };

    public static TestAlertManager getInstance() {
        return instance;
    }

    private TestAlertManager() {
    }

    public void init(){
        HSGlobalNotificationCenter.addObserver("rtot_get_task_content_finished", rtotTaskFinish);
    }

    private void showRtotAlert(JSONObject jsonObject, String taskName){
        if (shouldShowRtotAlert(jsonObject)){
            // Starting an activity from the application context rather than from an Activity
            // requires FLAG_ACTIVITY_NEW_TASK. The JSON travels in its string form under
            // "JSONObject", and the task name under "TaskName".
            Intent intent = new Intent(HSApplication.getContext(), TestAlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("JSONObject", jsonObject.toString());
            intent.putExtra("TaskName", taskName);
            HSApplication.getContext().startActivity(intent);
        }
    }

    /**
     * Returns true only when title, body, button1 and button2 are all objects with a non-empty
     * "text"; the urls are optional. For example, content with "button1":{"text":""} returns false
     * at the button1 check, even if title and body are valid.
     */
    private boolean shouldShowRtotAlert(JSONObject jsonObject){
        boolean result = false;
        if ( jsonObject == null){
            return false;
        }
        final JSONObject title = jsonObject.optJSONObject("title");
        if ( title == null || title.optString("text").isEmpty()){
            return false;
        }
        final JSONObject body = jsonObject.optJSONObject("body");
        if ( body == null || body.optString("text").isEmpty()){
            return false;
        }
        final JSONObject button1 = jsonObject.optJSONObject("button1");
        if ( button1 == null || button1.optString("text").isEmpty()){
            return false;
        }
        final JSONObject button2 = jsonObject.optJSONObject("button2");
        if ( button2 == null || button2.optString("text").isEmpty()){
            return false;
        }

        result = true;
        return result;
    }
}
