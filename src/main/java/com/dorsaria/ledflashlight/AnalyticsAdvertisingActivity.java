/*
 * A settings screen with one switch for analytics and advertising consent, first set from
 * GdprUtils.isAccepted(). A click on the row drives every change. Turning consent on grants it at
 * once and logs the event. Turning it off goes through an AdDialog whose turn-off button revokes
 * consent, unchecks the switch, shows a loading dialog and schedules the process to end. adDialog
 * and progressDialog live in fields and are nulled on dismissal, which is how repeated taps avoid
 * stacking dialogs.
 */
package com.dorsaria.ledflashlight;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormerio.app.framework.GdprConsent;
import com.selvivo.util.Threads;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.GdprUtils;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.dorsaria.view.AdDialog;
import com.dorsaria.view.LoadingDialog;

public class AnalyticsAdvertisingActivity extends HSAppCompatActivity
{
    SwitchCompat analyticsSwitch;
    AdDialog adDialog;
    LoadingDialog progressDialog;

    /**
     * Dismisses only while the activity is not finishing; when it is finishing, the field keeps
     * its dialog. It is reached from the delayed runnable and from onDestroy.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When PanelUtils.isSamsungAndroid422() is true, a layout without the toolbar is used and
        // none of the action bar setup runs.
        if (PanelUtils.isSamsungAndroid422()) {
            setContentView(R.layout.activity_analytics_advertising_no_toolbar);
        }
        else {

            setContentView(R.layout.activity_analytics_advertising);
            PanelUtils.applyTranslucentStatusBar(this);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
            toolbar.setTitle(R.string.gdpr_settings_cell);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_bgn));

            setSupportActionBar(toolbar);


            // getSupportActionBar() is non-null here only because setSupportActionBar was just
            // called with the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();

            // An RTL layout takes the mirrored arrow. SRC_ATOP tints it white while keeping the
            // drawable's own transparency.
            Drawable backIcon = getResources().getDrawable(R.drawable.back_arrow);
            if (PanelUtils.isRtlLayout()) {
                backIcon = getResources().getDrawable(R.drawable.back_arrow_rtl);
            }
            backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(backIcon);

        }


        ViewGroup holder = (ViewGroup) findViewById(R.id.settings_holder_analytics_advertising);
        analyticsSwitch = (SwitchCompat)holder.findViewById(R.id.switch_compat_analytics_advertising);
        analyticsSwitch.setChecked(GdprUtils.isAccepted());
        // This uses the same id as holder, so findViewById returns holder itself and the click
        // listener is set on the whole row.
        RelativeLayout buttonBar_analytics = (RelativeLayout) holder.findViewById(R.id.settings_holder_analytics_advertising);
        buttonBar_analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checked switch means consent is on, so this tap asks to turn it off.
                if (analyticsSwitch.isChecked()) {
                    // The dialog is built once and reused until one of its buttons dismisses it
                    // and clears the field.
                    if (adDialog == null) {
                        adDialog = new AdDialog(AnalyticsAdvertisingActivity.this);
                        adDialog.closeListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (adDialog != null) {
                                    adDialog.dismiss();
                                    adDialog = null;
                                }
                            }
                        };
                        adDialog.turnOffListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (adDialog != null) {
                                    EventLogger.logEvent("GDPR_Settings_Analytics_clicked", "type", "turn_off");
                                    adDialog.dismiss();
                                    adDialog = null;

                                    GdprConsent.setGranted(false);

                                    analyticsSwitch.setChecked(false);

                                    // The null check keeps a second tap from opening another
                                    // loading dialog. After 3500 ms, the Handler's runnable closes
                                    // it and shows a toast.
                                    if (progressDialog == null) {
                                        progressDialog = LoadingDialog.show(AnalyticsAdvertisingActivity.this);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                Toast.makeText(AnalyticsAdvertisingActivity.this, "Restart failed.", Toast.LENGTH_SHORT).show();
                                            }
                                        }, 3500);
                                    }

                                    // Exit the process shortly after consent is withdrawn.
                                    Threads.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.exit(0);
                                        }
                                    }, 3000);
                                }
                            }
                        };
                    }
                    adDialog.show();
                }
                else {
                    // Turning consent on needs no confirmation: the switch, the consent and the
                    // logged event change together.
                    analyticsSwitch.setChecked(true);

                    GdprConsent.setGranted(true);

                    EventLogger.logEvent("GDPR_Settings_Analytics_clicked", "type", "turn_on");
                }
            }
        });

        // Logged on every onCreate, including recreation of the activity.
        EventLogger.logEvent("GDPR_Settings_Analytics_shown");

        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still open when the screen goes away, as long as isFinishing()
        // is false.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
