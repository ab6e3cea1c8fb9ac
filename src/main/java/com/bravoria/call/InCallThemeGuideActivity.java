/*
 * Shows a dialog-style screen that offers to turn on screen flash, and logs analytics when it is
 * shown, accepted or cancelled. The integer extra "from" picks the event names: 100, the default,
 * gives the plain names, and any other value gives the outside-app names. The "shown" event is
 * logged at most once per instance, and only after an app session has started while the screen is
 * started. onStart checks for the session directly, and the SESSION_START observer registered in
 * onCreate covers a session that begins while the screen is visible. The OK path enables the
 * feature, writes the largest int to both guide preference keys and returns RESULT_OK.
 */
package com.bravoria.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.Preferences;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.view.RevealFlashButton;

public class InCallThemeGuideActivity extends HSActivity implements EventListener {

    /**
     * When true, both onBackPressed and the BACK key in onKeyDown leave the screen open instead of
     * finishing it.
     */
    private boolean backDisabled = false;

    /**
     * True between onStart and onStop, so onReceive logs the shown event only while the screen is
     * started.
     */
    private boolean resumed = false;
    /**
     * Remembers that a SESSION_START event arrived, so a later onStart treats the session as
     * started even if the SessionManager check says otherwise.
     */
    private boolean sessionStarted = false;
    /**
     * Shared guard for onReceive and onStart, so the shown event is logged once per activity
     * instance.
     */
    private boolean guideShown = false;

    /**
     * True when the "from" extra is 100 or absent; it selects between the two sets of analytics
     * event names.
     */
    private boolean fromDefaultSource = true;

    @Override
    public void onReceive(String eventName, HSBundle passedArgs) {
        if ("hs.app.session.SESSION_START".equals(eventName)) {
            // If the screen is not started now, the sessionStarted flag set below lets the next
            // onStart log the event instead.
            if (resumed && !guideShown) {
                if (fromDefaultSource) {
                    Analytics.logEvent("ScreenFlash_GuideAlert_Shown");
                } else {
                    Analytics.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_Shown");
                }
                guideShown = true;
            }
            sessionStarted = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (!backDisabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 100 when there is no intent or no "from" extra, which counts as the default
        // source.
        int from = 100;
        if (intent != null) {
            from = intent.getIntExtra("from", 100);
        }
        fromDefaultSource = (from == 100);

        setContentView(R.layout.acb_phone_activity_guide_dialog_incall_notitle);
        final RevealFlashButton enableButton = (RevealFlashButton) findViewById(R.id.activate_alert_enable_button);
        enableButton.prepare();
        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PanelUtils.enableScreenFlash();
                // The outside key is the same preference key that UserPresentReceiver passes to
                // PanelUtils.runWithCountLimit.
                Preferences.getDefault().putInt("screen_flash_guide_shown", Integer.MAX_VALUE);
                Preferences.getDefault().putInt("screen_flash_outside_guide_shown", Integer.MAX_VALUE);

                if (fromDefaultSource) {
                    Analytics.logEvent("ScreenFlash_GuideAlert_OK");
                } else {
                    Analytics.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_OK_Clicked");
                }
                // RESULT_OK tells a caller that started this screen for a result that the feature
                // was enabled.
                setResult(RESULT_OK);
                finish();
            }
        });


        ImageView cancelButton = (ImageView) findViewById(R.id.activate_alert_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel event uses one name for both sources.
                Analytics.logEvent("ScreenFlash_GuideAlert_Cancel");
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        // The pulse effect runs only when this remote config flag is true, and the flag defaults
        // to false.
        if (ConfigManager.getBoolean(false, new String[]{"Application", "CrossColorPhoneAlert", "ShowBladeFlash"})) {
            Runnable pulse = new Runnable() {
                @Override
                public void run() {
                    enableButton.startFlash();
                }
            };
            // The same Runnable is posted three times, so the button flashes at 1.5, 3 and 4.5
            // seconds after onCreate.
            enableButton.postDelayed(pulse, 1500);
            enableButton.postDelayed(pulse, 3000L);
            enableButton.postDelayed(pulse, 4500L);
        }

        // Registered here and removed in onDestroy, so events also arrive while the screen is
        // stopped; in that state onReceive only sets sessionStarted.
        EventManager.addObserver("hs.app.session.SESSION_START", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.removeObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // BACK is always reported as handled, so super.onKeyDown never sees it. When back is
        // allowed, the screen ends with RESULT_CANCELED, the same as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backDisabled) {
                setResult(RESULT_CANCELED);
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SessionManager covers a session that started before this instance registered its
        // observer.
        if ((sessionStarted || SessionManager.isSessionStarted()) && !guideShown) {
            if (fromDefaultSource) {
                Analytics.logEvent("ScreenFlash_GuideAlert_Shown");
            } else {
                Analytics.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_Shown");
            }
            guideShown = true;
        }
        // Set after the check, so the SESSION_START path in onReceive takes over from this point
        // on.
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }
}
