/*
 * Gives the charging report screens a shared lifecycle: each screen reads its scene name from the
 * launching intent, closes itself when the finish event arrives, and logs active and inactive
 * periods between onStart and onStop. Registration for the event in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.tormerio.chargingreport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import net.vallara.autopilot.AutopilotLogger;

public class BaseActivity extends AppCompatActivity implements EventListener {
    protected String sceneName;

    @Override
    public final void onReceive(String eventName, HSBundle bundle) {
        // Only the finish event is handled; any other event name falls through and is ignored.
        // Passing 0, 0 removes the close animation.
        switch (eventName) {
            case "EVENT_FINISH_EXISTING_CHARGING_REPORT":
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Stays null when the intent carries no such extra.
            sceneName = getIntent().getStringExtra("EXTRA_SCENE_NAME");
        }
        EventManager.register("EVENT_FINISH_EXISTING_CHARGING_REPORT", this);
        // No app alert (such as the rate alert) shows over a report in this session.
        AlertManager.getInstance().showAlerts = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the destroyed activity no longer gets the
        // finish event.
        EventManager.unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AutopilotLogger.logExtendedActive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AutopilotLogger.logExtendedDeactive();
    }
}
