/*
 * Full-screen promotion for PromoteManager's currentTarget. onCreate closes at once when there is
 * no target; it logs a failure and closes when the title, detail or button text is empty;
 * otherwise it turns off AlertManager alerts, marks the promotion as showing, fills the layout and
 * logs a view event. The action button stores the pending status, records the target, and either
 * opens a configured link or opens the store page and may show the PermissionGuideView overlay;
 * the close icon cancels. Back is swallowed while canExit is false, and onDestroy clears the
 * showing flag so PromoteManager.loadConfig can run again.
 */
package com.dorsaria.promote;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.config.ConfigManager;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

public class AppLockPromoteFullScreenActivity extends HSActivity {
    /**
     * Gates the back key in both onBackPressed and onKeyDown; while false, back neither closes nor
     * cancels.
     */
    private boolean canExit = false;

    @Override
    public void onBackPressed() {
        if (canExit) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target is read from the manager, not the intent, so loadConfig or chooseNextTarget
        // must have set it before launch.
        PromoteTarget currentTarget = PromoteManager.getInstance().currentTarget;
        if (currentTarget == null) {
            finish();
            return;
        }
        String title = currentTarget.title;
        String detail = currentTarget.detail;
        String buttonText = currentTarget.buttonText;
        final String name = currentTarget.name;
        // TextUtils.isEmpty treats null and an empty string alike, so a missing config string
        // takes the failure branch.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(buttonText) && !TextUtils.isEmpty(detail)) {
            AlertManager.getInstance().showAlerts = false;
            // promoteShowing makes PromoteManager.loadConfig return early, so targets and
            // currentTarget are not replaced while this screen uses them.
            PromoteManager.getInstance().promoteShowing = true;
            // Every name, ColorPhone included, gets the same grid layout.
            switch (name) {
                case "ColorPhone":
                default:
                    setContentView(R.layout.promote_fullscreen_dialog_grid);
                    break;
            }
            // The mask test is true only when the window already has FLAG_FULLSCREEN.
            boolean fullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (!fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Put a tinted view behind the translucent status bar
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                // Looks up the platform's status_bar_height dimension by name to size the tint
                // strip.
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

                View transView = new View(this);

                // The strip covers the area under the translucent status bar, while
                // setFitsSystemWindows below pads the layout so it starts beneath the bar.
                transView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
                transView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));

                ((ViewGroup)getWindow().getDecorView()).addView(transView);

                // Child 0 of android.R.id.content is the root of the layout set above.
                ViewGroup contentView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
                contentView.setFitsSystemWindows(true);
                contentView.setClipToPadding(true);
            }
            TextView textView = (TextView)findViewById(R.id.dialog_title);
            TextView descView = (TextView)findViewById(R.id.dialog_desc);

            textView.setText(title);
            descView.setText(detail);

            final RevealFlashButton button = (RevealFlashButton) findViewById(R.id.promote_page_ok);
            button.setText(buttonText);
            button.setVisibility(View.VISIBLE);
            // On click: mark the target pending, log, open its destination, then finish with
            // RESULT_OK, even when no target was set.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Re-read at click time, since the manager's target may have changed after
                    // onCreate.
                    PromoteTarget currentTarget = PromoteManager.getInstance().currentTarget;
                    if (currentTarget != null) {
                        // Store that now pending for download.
                        int status = PromoteTarget.STATUS_PENDING;
                        // Written to both the cache and the prefs key AppTarget_<name>_status, as
                        // setStatus does; isEligible later sees the pending state and stores the
                        // target as pendingTarget.
                        currentTarget.cachedStatus = status;
                        PromotePrefs.getPrefs().putInt(currentTarget.buildPrefKey("_status"), status);
                        PromoteManager.getInstance().pendingTarget = currentTarget;
                        EventLogger.logEvent("Promote_" + currentTarget.name + "_Alert_Btn_Clicked", PromoteUtils.buildEventParams(currentTarget));
                        if ("ColorPhone".equals(currentTarget.name)) {
                            // The link comes from remote config, with an empty default; any
                            // exception while opening it is dropped and the activity still
                            // finishes.
                            try {
                                PromoteUtils.openLinkUrl(AppLockPromoteFullScreenActivity.this,
                                        ConfigManager.getString("",
                                                new String[]{"Application", "Promote", "ColorPhone", "LinkUrl"}));
                            }
                            catch (Exception e) {
                            }
                        }
                        else {
                            PromoteTarget target = PromoteManager.getInstance().currentTarget;
                            String packageName = target.packageName;
                            PromotePrefs.getPrefs().putString("PREF_KAY_PKG_NAME_WHEN_DOWNLOAD_STARTED", packageName);
                            PanelUtils.openInGooglePlay("InAppAlertGuideView", target.buttonText, packageName);
                            // The guide overlay is opt-in through config and defaults to false; it
                            // uses the application context because this activity finishes right
                            // after.
                            if (ConfigManager.getBoolean(false,
                                    new String[]{"Application", "Promote", "ShowPlayStoreGuide"})) {
                                PermissionGuideView.showGuide(HSApplication.getAppContext());
                            }
                        }
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

            ImageView closeButton = (ImageView) findViewById(R.id.promote_page_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            // Schedules three reveal animations on the button, at 1500, 3000 and 4500 ms (i *
            // 1500).
            for (int i = 1; i <= 3; i++) {
                button.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.startReveal();
                    }
                }, i * 1500);
            }
            // The event name carries the target name, for example Promote_ColorPhone_Alert_Viewed.
            PromoteTarget target = PromoteManager.getInstance().currentTarget;
            if (target != null) {
                EventLogger.logEvent("Promote_" + target.name + "_Alert_Viewed", PromoteUtils.buildEventParams(target));
            }
        }
        else {
            // Logs the failure with the locale and closes without setting promoteShowing, so
            // loadConfig is not blocked.
            EventLogger.logEvent("Promote_Fail_" + name, new String[]{"Locale" + PanelUtils.getCurrentLocale(this)});
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every close path, including the early finish calls, so loadConfig is free to
        // reload afterwards.
        PromoteManager.getInstance().promoteShowing = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes the back key here whether or not canExit is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
