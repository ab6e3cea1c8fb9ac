/*
 * Shows a dialog that asks the user to turn on screen flash, with an enable button and a cancel
 * button, and logs analytics events for shown, accepted and cancelled. The "from" intent extra
 * picks the event names: the default value 100 uses one set and any other value uses another. The
 * "shown" event is logged at most once per activity instance, and only after an app session has
 * started. onStart logs it if the session is already running, and otherwise onReceive logs it when
 * the session starts while the activity is visible. guideShown keeps the two paths from both
 * logging.
 */
package com.bravoria.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormerio.app.framework.SessionManager;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventListener;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.commons.utils.Preferences;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

public class InCallAppDownloadGuideActivity extends HSActivity implements EventListener{
    
    /**
     * Intent extra key for the entry point; when it is absent or the intent is null, ENTRY_DEFAULT
     * is used.
     */
    public static final String EXTRA_INT_ENTRY = "from";
    public static final int ENTRY_DEFAULT = 100;
    /**
     * While true, both onBackPressed and the back key in onKeyDown leave the activity open.
     */
    private boolean backBlocked = false;
    /**
     * True between onStart and onStop; onReceive logs the shown event only while this is set.
     */
    private boolean visible = false;
    /**
     * Set by onReceive on session start even while hidden, so that the next onStart can still log
     * the shown event.
     */
    private boolean sessionStarted = false;
    /**
     * Guards the shown event so onStart and onReceive log it at most once between them.
     */
    private boolean guideShown = false;

    private boolean isDefaultEntry = true;
    
	@Override
	public void onBackPressed() {
        if (!backBlocked) {
            super.onBackPressed();
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int entry = ENTRY_DEFAULT;
		if(intent != null) {
		    entry = intent.getIntExtra(EXTRA_INT_ENTRY, ENTRY_DEFAULT);
		}
		// For example, no extra or from=100 gives true and the ScreenFlash_GuideAlert_* events,
		// while from=5 gives false and the OutsideAppGuide_* events.
		isDefaultEntry = (entry == ENTRY_DEFAULT);
		
		setContentView(R.layout.acb_phone_activity_guide_dialog_incall_notitle);

		final RevealFlashButton enableButton = (RevealFlashButton) findViewById(R.id.activate_alert_enable_button);
		enableButton.setVisibility(View.VISIBLE);
		enableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelUtils.enableScreenFlash();
        	    // Both guide keys are written whichever entry opened the dialog.
        	    Preferences.getDefault().putInt("screen_flash_guide_shown", Integer.MAX_VALUE);
                Preferences.getDefault().putInt("screen_flash_outside_guide_shown", Integer.MAX_VALUE);
                if (isDefaultEntry) {
                    EventLogger.logEvent("ScreenFlash_GuideAlert_OK");
                } else {
                    EventLogger.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_OK_Clicked");
                }
                
                setResult(RESULT_OK);
        	    finish();
			}
		});
		
		ImageView cancelButton = (ImageView) findViewById(R.id.activate_alert_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        // Unlike enable and shown, cancel logs the same event for both entries.
		        EventLogger.logEvent("ScreenFlash_GuideAlert_Cancel");
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Runs only when the config flag is present and true, since the lookup defaults to false;
		// the same Runnable is queued on the button three times, at 1.5 s, 3 s and 4.5 s.
		if (ConfigManager.getBoolean(false, new String[]{"Application", "CrossColorPhoneAlert", "ShowBladeFlash"}) == true) {
			// Replay the button's flash animation three times
			Runnable flashRunnable = new Runnable() {
				@Override
				public void run() {
				    enableButton.playFlashAnimation();
				}
			};
			enableButton.postDelayed(flashRunnable, 1500);
			enableButton.postDelayed(flashRunnable, 3000);
			enableButton.postDelayed(flashRunnable, 4500);
		}
		
		// Registered here so a session that starts after onStart still gets its shown event
		// logged.
		EventManager.addObserver("hs.app.session.SESSION_START", this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Balances the observer added in onCreate, so a destroyed activity no longer receives
	    // session events.
	    EventManager.removeObserver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
	    
		// The back key is always consumed here, so super never sees it; an unblocked back finishes
		// with RESULT_CANCELED but logs no cancel event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!backBlocked) {
				setResult(RESULT_CANCELED);
    			finish();
			}
			ret = true;
		}  else {
		    ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Covers a session that started before this activity, which onReceive would miss, as well
	    // as one seen earlier through onReceive.
	    if ((sessionStarted || SessionManager.isSessionStarted()) && ! guideShown) {
            if (isDefaultEntry) {
                EventLogger.logEvent("ScreenFlash_GuideAlert_Shown");
            } else {
                EventLogger.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_Shown");
            }
	        guideShown = true;
	    }
	    visible = true;
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    visible = false;
	}

	@Override
	public void onReceive(String s, HSBundle data) {
	    if ("hs.app.session.SESSION_START".equals(s)) {
            if (visible && ! guideShown) {
                if (isDefaultEntry) {
                    EventLogger.logEvent("ScreenFlash_GuideAlert_Shown");
                } else {
                    EventLogger.logEvent("OutsideAppGuide_ScreenFlash_GuideScreenFlash_FullScreen_Alert_Shown");
                }
                guideShown = true;
            }
            // Recorded regardless of visibility, so the next onStart can log the shown event.
            sessionStarted = true;
	    }
	}
	
}
