/*
 * A guide screen offering two features, smart charging and lock screen, each with a checkbox row
 * whose flag starts true. Tapping a row flips its flag and image, and the enable button is
 * disabled whenever both flags are false. Pressing enable turns on the charging screen, charging
 * settings and charging alerts if smart charging is checked, and the lock screen if that is
 * checked. It logs the chosen combination and finishes. Cancel finishes without changing settings,
 * and back is obeyed only when remote config allows it.
 */
package com.dorsaria.ledflashlight;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravoria.chargingad.ChargingScreenManager;
import com.tormerio.charging.ChargingAlertSettings;
import com.tormerio.charging.ChargingSettings;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.dorsaria.util.DisplayUtils;
import com.dorsaria.util.LockScreenPrefs;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

public class TwoInOneGuideActivity extends HSActivity {

    private ViewGroup smartChargingView;
    private ImageView smartChargingCheckbox;
    private ViewGroup lockScreenView;
    private ImageView lockScreenCheckbox;

    private RevealFlashButton enableButton;

    /**
     * Both start true, so pressing enable without touching the checkboxes turns on both features.
     */
    private boolean smartChargingChecked = true;
    private boolean lockScreenChecked = true;
    /**
     * The disable flag defaults to true when the config lookup finds nothing, so back is ignored
     * unless config sets it to false. It is read once, when the activity instance is constructed.
     */
    private boolean backKeyEnabled = !ConfigManager.getBoolean(true, "Application", "FeaturesGuide", "AllFeatureGuide", "GuideCloseByBackBtnDisable");


    private void setupEnableButton() {
        enableButton.prepare();
        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Charging alone logs With_Charging, both together log With_All, and lock screen
                // alone logs With_LockScreen below. When both are unchecked the button is disabled
                // and receives no click.
                if (smartChargingChecked) {
                    ChargingScreenManager.getInstance().setChargingScreenEnabled(true);
                    ChargingSettings.setEnabled(true);
                    ChargingAlertSettings.setEnabled(true);
                    if (!lockScreenChecked) {
                        Analytics.logEvent("TwoInOneGuide_OK_Clicked_With_Charging");
                    } else {
                        Analytics.logEvent("TwoInOneGuide_OK_Clicked_With_All");
                    }
                }

                if (lockScreenChecked) {
                    LockScreenPrefs.setLockScreenEnabled(true);
                    if (!smartChargingChecked) {
                        Analytics.logEvent("TwoInOneGuide_OK_Clicked_With_LockScreen");
                    }
                }

                finish();
            }
        });

        // One shared Runnable is queued three times, at 1.5, 3 and 4.5 seconds. Posting on the
        // button runs it on the main thread.
        if (DisplayUtils.shouldShowRevealHint()) {
            Runnable revealAction = new Runnable() {
                @Override
                public void run() {
                    enableButton.startReveal();
                }
            };
            enableButton.postDelayed(revealAction, 1500);
            enableButton.postDelayed(revealAction, 3000);
            enableButton.postDelayed(revealAction, 4500);
        }
    }

    private void setupCheckboxes() {
        smartChargingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is chosen from the old value before the flag flips, so a checked row
                // shows unchecked afterwards and the reverse.
                if (smartChargingChecked) {
                    smartChargingCheckbox.setImageResource(R.drawable.checkbox_unchecked);
                } else {
                    smartChargingCheckbox.setImageResource(R.drawable.checkbox_checked);
                }
                smartChargingChecked = !smartChargingChecked;
                updateEnableButtonState();
            }
        });

        lockScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lockScreenChecked) {
                    lockScreenCheckbox.setImageResource(R.drawable.checkbox_unchecked);
                } else {
                    lockScreenCheckbox.setImageResource(R.drawable.checkbox_checked);
                }
                lockScreenChecked = !lockScreenChecked;
                updateEnableButtonState();
            }
        });
    }

    /**
     * Runs after every toggle. For example, unchecking smart charging while lock screen stays
     * checked keeps the button enabled, and unchecking both disables it.
     */
    private void updateEnableButtonState() {
        if (!smartChargingChecked && !lockScreenChecked) {
            enableButton.setEnabled(false);
        } else {
            enableButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (backKeyEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twoinone_guide_alert_3);

        smartChargingView = (ViewGroup) findViewById(R.id.checkbox_smart_charging_view);
        smartChargingCheckbox = (ImageView) findViewById(R.id.checkbox_smart_charging);
        lockScreenView = (ViewGroup) findViewById(R.id.checkbox_lock_screen_view);
        lockScreenCheckbox = (ImageView) findViewById(R.id.checkbox_lock_screen);

        setupCheckboxes();

        // setupCheckboxes may run before this lookup because its listeners only touch the button
        // when clicked. setupEnableButton must come after it because it calls prepare at once.
        enableButton = (RevealFlashButton) findViewById(R.id.activate_alert_enable_button);
        setupEnableButton();

        ImageView cancelButton = (ImageView) findViewById(R.id.activate_alert_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
