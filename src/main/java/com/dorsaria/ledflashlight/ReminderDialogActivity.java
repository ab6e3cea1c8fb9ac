/*
 * Each of the three ways out the code handles, OK, cancel and Back, goes through answer, which
 * posts one event name and closes the activity; with outside taps disabled, the dialog closes only
 * through one of them.
 */
package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormerio.commons.events.EventManager;
import com.dorsaria.ledflashlight.panel.R;

/**
 * First-time explanation of the call reminder, shown as a dialog. Its answer goes back to
 * CallerSettingsActivity as an event: ACTION_OPEN_SETTINGS to turn the reminder on, ACTION_TURN_OFF
 * to leave it off.
 */
public class ReminderDialogActivity extends Activity {
    public static final String ACTION_OPEN_SETTINGS = "reminder_dialog_open_settings";
    public static final String ACTION_TURN_OFF = "reminder_dialog_turn_off";

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, ReminderDialogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_dialog);
        // Otherwise an outside tap could close the dialog without posting any answer.
        setFinishOnTouchOutside(false);
        findViewById(R.id.reminder_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ACTION_OPEN_SETTINGS);
            }
        });
        findViewById(R.id.reminder_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ACTION_TURN_OFF);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining, same as cancel, and skips super because answer already
        // finishes the activity.
        answer(ACTION_TURN_OFF);
    }

    private void answer(String event) {
        // The event name alone carries the answer; no extras are sent.
        EventManager.post(event);
        finish();
    }
}
