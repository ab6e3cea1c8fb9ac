/*
 * Full-screen prompt that offers to turn on the charging alert feature. It is launched through
 * start() only when neither that alert nor the charging improver is already enabled. onCreate
 * reads the launch source from the "extra_from" extra, builds the view and logs a show event
 * tagged with that source when there is one. The enable button switches the alert on, reports
 * result 1 and finishes. The cancel image reports 2 and finishes. A back key press reports 3, but
 * only when the remote config flag read in the constructor allows back to close the screen.
 */
package com.tormerio.chargingalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.charging.ChargingAlertSettings;
import com.tormerio.commons.config.ConfigManager;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

public class ChargingAlertFullScreenActivity extends Activity {
    /**
     * Launch source taken from the intent. It is null when the extra is absent, and then every
     * event is logged without a "type" parameter.
     */
    private String extraFrom;
    /**
     * Fixed for the activity's lifetime, since the config flag is read only once in the
     * constructor.
     */
    private boolean backEnabled;

    public ChargingAlertFullScreenActivity() {
        backEnabled = !ConfigManager.getBoolean(true, new String[] { "Application", "FeaturesGuide", "ChargingGuide", "GuideCloseByBackBtnDisable" });
    }

    /**
     * Returns false and starts nothing when the charging alert or the charging improver is already
     * on, so the guide is not shown for a feature that is already active. Otherwise it launches
     * the screen and returns true. From a non-Activity context a new task is required, and the
     * task is also cleared and kept out of recents. SINGLE_TOP reuses an instance that is already
     * on top.
     */
    public static boolean start(Context context, String eventFrom) {
        if (ChargingAlertSettings.isEnabled() || ChargingHelper.isChargingImproverEnabled()) {
            return false;
        }
        Intent intent = new Intent(context, ChargingAlertFullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.putExtra("extra_from", eventFrom);
        context.startActivity(intent);
        return true;
    }

    /**
     * Sets the activity result and logs an event only for codes 1 (enabled) and 2 (cancelled). Any
     * other code, such as 3 from the back key, only sets the result.
     */
    protected final void reportResult(final int result) {
        setResult(result);
        switch (result) {
            case 1:
                if (this.extraFrom != null) {
                    EventLogger.logEvent("Flashlight_ChargingGuide_Enabled", new String[] { "type", this.extraFrom });
                    break;
                }
                EventLogger.logEvent("Flashlight_ChargingGuide_Enabled");
                break;
            case 2:
                if (this.extraFrom != null) {
                    EventLogger.logEvent("Flashlight_ChargingGuide_Cancel", new String[] { "type", this.extraFrom });
                    break;
                }
                EventLogger.logEvent("Flashlight_ChargingGuide_Cancel");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless back closing is allowed.
        if (this.backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.extraFrom = extras.getString("extra_from", null);
        }
        this.setContentView(R.layout.activate_fullscreen_activity);
        // True when the window already carries FLAG_FULLSCREEN. The status bar treatment below
        // applies only when it does not.
        final boolean fullscreen = (this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // When not fullscreen, draw under a translucent status bar backed by a dimmed view
        if (!fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The platform's status_bar_height dimen sizes the strip view that is added to the
            // decor view, so the dimmed strip covers the translucent status bar exactly.
            final int identifier = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            final int dimensionPixelSize = this.getResources().getDimensionPixelSize(identifier);
            final View view = new View(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimensionPixelSize));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));
            ((ViewGroup)this.getWindow().getDecorView()).addView(view);
            final ViewGroup viewGroup = (ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
            // fitsSystemWindows on the layout's root child pads it below the status bar, so
            // content is not drawn under the dimmed strip.
            viewGroup.setFitsSystemWindows(true);
            viewGroup.setClipToPadding(true);
        }
        ((TextView)this.findViewById(R.id.dialog_title)).setText(this.getString(R.string.activate_alert_title_text));
        ((TextView)this.findViewById(R.id.dialog_desc)).setText(this.getString(R.string.activate_alert_body_text));
        final RevealFlashButton revealFlashButton = (RevealFlashButton)this.findViewById(R.id.activate_alert_enable_button);
        revealFlashButton.setVisibility(View.VISIBLE);
        revealFlashButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // The setting is enabled before the result is logged and the guide is marked
                // dismissed, and only then does the screen close.
                ChargingAlertSettings.setEnabled(true);
                ChargingAlertFullScreenActivity.this.reportResult(1);
                ChargingAlertSettings.onGuideDismissed();
                ChargingAlertFullScreenActivity.this.finish();
            }
        });
        // When the config flag is on, three flashes are posted at 1500, 3000 and 4500 ms after
        // creation.
        if (ConfigManager.getBoolean(false, new String[] { "Application", "FeaturesGuide", "ShowBladeFlash" })) {
            for (int i = 1; i <= 3; ++i) {
                revealFlashButton.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        revealFlashButton.startFlash();
                    }
                }, i * 1500);
            }
        }
        ((ImageView)this.findViewById(R.id.activate_alert_cancel_button)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                ChargingAlertFullScreenActivity.this.reportResult(2);
                ChargingAlertSettings.onGuideDismissed();
                ChargingAlertFullScreenActivity.this.finish();
            }
        });
        final ImageView imageView = (ImageView)this.findViewById(R.id.large_image);
        // The header image takes 32% of the screen height. For example, a 2000 px tall display
        // gives 640 px.
        imageView.getLayoutParams().height = (int)(this.getResources().getDisplayMetrics().heightPixels * 0.32);
        if (this.extraFrom != null) {
            EventLogger.logEvent("Flashlight_ChargingGuide_Show", new String[] { "type", this.extraFrom });
            return;
        }
        EventLogger.logEvent("Flashlight_ChargingGuide_Show");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key is always consumed here, even when back closing is off, so the framework
        // never handles it. When closing is allowed, result 3 is reported and the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.backEnabled) {
                this.reportResult(3);
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
