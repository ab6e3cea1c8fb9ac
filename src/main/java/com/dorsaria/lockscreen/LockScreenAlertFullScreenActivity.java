/*
 * A full-screen prompt that asks the user to turn on the lock screen and reports the answer as the
 * activity result. The from extra, 100 by default, selects which preference key and analytics
 * names are used. Enable turns the lock screen on, stores a fixed count and sets RESULT_OK, while
 * cancel sets RESULT_CANCELED. When a remote flag is on, the enable button plays its reveal three
 * times. Back is honoured only when config does not disable it.
 */
package com.dorsaria.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.util.LockScreenPrefs;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

public class LockScreenAlertFullScreenActivity extends HSActivity {
    /**
     * The disable flag defaults to true, so back is ignored unless config sets it to false. It is
     * read once, at construction.
     */
    private boolean backKeyEnabled = !ConfigManager.getBoolean(true, "Application", "FeaturesGuide", "LockScreenGuide", "GuideCloseByBackBtnDisable");

    @Override
    public void onBackPressed() {
        if (backKeyEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or extra leaves from at 100. Any other value takes the OutsideAppGuide
        // branches below.
        int from = 100;
        if (intent != null) {
            from = intent.getIntExtra("from", 100);
        }
        final boolean isFromDefault = from == 100;

        setContentView(R.layout.activate_fullscreen_dialog_with_alpha_bg);
        PanelUtils.applyTranslucentStatusBar(LockScreenAlertFullScreenActivity.this);
        final RevealFlashButton enableButton = (RevealFlashButton) findViewById(R.id.activate_alert_enable_button);
        enableButton.prepare();
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenPrefs.setLockScreenEnabled(true);
                if (isFromDefault) {
                    LockScreenPrefs.putInt("ShowLockScreenGuideDialog", 536870911);
                    Analytics.logEvent("LockScreen_GuideAlert_OK");
                } else {
                    // This key name matches the one LockService passes to
                    // PanelUtils.runWithCountLimit for its guide launch.
                    LockScreenPrefs.putInt("lockScreenEnableGuideShowTimes", 536870911);
                    Analytics.logEvent("OutsideAppGuide_LockScreen_GuideLockScreen_FullScreen_Alert_OK_Clicked");
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        ImageView cancelButton = (ImageView) findViewById(R.id.activate_alert_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("LockScreen_GuideAlert_Cancel");
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        if (ConfigManager.getBoolean(false, "Application", "FeaturesGuide", "ShowBladeFlash")) {
            // i runs from 1 to 3, giving reveal delays of 1500, 3000 and 4500 ms.
            for(int i=1;i<=3;i++){
                enableButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableButton.startReveal();
                    }
                }, i*1500);
            }
        }

        if (isFromDefault) {
            Analytics.logEvent("LockScreen_GuideAlert_Shown");
        } else {
            Analytics.logEvent("OutsideAppGuide_LockScreen_GuideLockScreen_FullScreen_Alert_Shown");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for back whatever backKeyEnabled holds, so the key is handled here. When
        // the flag is false, pressing back does nothing at all.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyEnabled) {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
