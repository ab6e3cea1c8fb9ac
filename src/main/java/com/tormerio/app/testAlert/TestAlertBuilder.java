/*
 * Builds a two-button AlertDialog from a JSON description whose "title", "body", "button1" and
 * "button2" objects each supply their shown text under "text". Each button click reports an event
 * under the task name, dismisses the dialog and, when that button's "url" is non-empty, opens the
 * URL in a viewer activity.
 */
package com.tormerio.app.testAlert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tormerio.app.rtot.RtotMgr;
import com.tormerio.commons.utils.HSLog;

import org.json.JSONObject;

public class TestAlertBuilder {

    private Activity topActivity;
    private JSONObject json;
    private String taskName;

    public TestAlertBuilder(Activity topActivity, JSONObject JSONObject, String taskName){
        this.topActivity = topActivity;
        this.json = JSONObject;
        this.taskName = taskName;
    }

    /**
     * The four sub-objects must all be present, because optJSONObject gives null for a missing key
     * and the optString calls below need an object. button1 becomes the negative button and
     * button2 the positive one.
     */
    public AlertDialog createRtotAlert(){

        final JSONObject title = json.optJSONObject("title");
        final JSONObject body = json.optJSONObject("body");
        final JSONObject button1 = json.optJSONObject("button1");
        final JSONObject button2 = json.optJSONObject("button2");

        AlertDialog ad = new AlertDialog.Builder(topActivity)
                .setTitle(title.optString("text"))
                .setMessage(body.optString("text"))
                .setNegativeButton(button1.optString("text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The event is reported before the dialog is dismissed and before any URL
                        // is opened, so the click is still counted if opening the URL fails.
                        RtotMgr.event(taskName, "button1_click");
                        dialog.dismiss();
                        if ( (!button1.optString("url").isEmpty()))
                            openURL(topActivity, button1.optString("url"));

                    }
                })
                .setPositiveButton(button2.optString("text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        RtotMgr.event(taskName, "button2_click");
                        dialog.dismiss();
                        if ( (!button2.optString("url").isEmpty()))
                            openURL(topActivity, button2.optString("url"));
                    }
                })
                .create();

        return ad;

    }

    /**
     * An ACTION_VIEW intent lets the system pick a handler for the URL's scheme. Any exception,
     * such as no app matching the intent, is logged rather than thrown, and the click handling
     * ends normally.
     */
    private void openURL(Activity topActivity, String url)
    {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            topActivity.startActivity(intent);
        }catch(Exception e){
            HSLog.e(e.getLocalizedMessage());
        }
    }
}
