/*
 * Builds an alert dialog from the "JSONObject" and "TaskName" intent extras through
 * TestAlertBuilder and shows it. The activity finishes when the dialog is dismissed, or at once
 * when the JSON cannot be read.
 */
package com.tormerio.app.testAlert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tormerio.app.framework.activity.HSActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows a remote test alert (extras JSONObject and TaskName) and closes with it. */
public class TestAlertActivity extends HSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra gives null, and new JSONObject(null) throws NullPointerException,
            // which the catch below handles.
            JSONObject json = new JSONObject(getIntent().getStringExtra("JSONObject"));
            AlertDialog dialog = new TestAlertBuilder(this, json, getIntent().getStringExtra("TaskName")).createRtotAlert();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Ties the activity's life to the dialog so no empty screen stays behind.
                    finish();
                }
            });
            dialog.show();
        } catch (JSONException | NullPointerException e) {
            finish();
        }
    }
}
