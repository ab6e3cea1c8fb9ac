/*
 * Runs a full-screen charging screen that can appear over the lock screen, showing the clock,
 * date, battery percentage, three charge-stage icons, a random tip, the wallpaper and an express
 * ad container. onCreate builds the views and registers receivers for time ticks, power plug
 * events, screen-on and call state, plus a battery listener on the charging manager; onDestroy
 * undoes each registration. onStart adds the ad view only while the screen is on, and onStop
 * removes it and logs how long it was shown. onResume replays the level animation and either
 * refreshes the ad now or marks it pending until the screen turns on. Several flags carry state
 * between these callbacks: charging, adPending, adShowStartTime, newIntentReceived and firstStart.
 */
package com.bravoria.chargingad;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravoria.chargingad.tipview.ToolTipRelativeLayout;
import com.bravoria.chargingad.tipview.ToolTipView;
import com.bravoria.chargingad.utils.ChargingAdUtils;
import com.bravoria.chargingad.view.ChargingBubbleView;
import com.bravoria.chargingad.view.ChargingQuantityView;
import com.bravoria.chargingad.view.SlidingFinishRelativeLayout;
import com.bravoria.chargingad.view.WallpaperCache;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.charging.ChargingManager;
import com.tormerio.charging.ChargingSettings;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.HSLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.vallara.ads.expressad.ExpressAdContainer;
import net.vallara.ads.expressad.ExpressAdManager;

/**
 * Lifecycle methods are paired: registrations in onCreate are undone in onDestroy, and the ad view
 * added in onStart is removed in onStop.
 */
public class AcbChargingScreenActivity extends AppCompatActivity {
    /**
     * Holds the ad view from onStart, when the screen is on, until onStop empties it; onDestroy
     * clears it and sets it to null.
     */
    private LinearLayout adContainer;
    /**
     * The one running pulse animation. startAlphaPulse cancels it before making a new one, so only
     * one stage icon pulses at a time, and unplugging cancels it.
     */
    private ObjectAnimator blinkAnimator;
    private SlidingFinishRelativeLayout slidingLayout;
    private ImageView menuButton;
    private TextView timeText;
    private TextView dateText;
    private ChargingQuantityView batteryLevelView;
    private TextView fullChargeText;
    private ImageView trickleIcon;
    private TextView speedTipDot;
    private TextView continuousTipDot;
    private ImageView speedIcon;
    private ImageView continuousIcon;
    private TextView tipText;
    /**
     * Starts false, so the updateChargingState(true) call near the end of onCreate passes the
     * change check and draws the icons. startAlphaPulse only animates while this is true.
     */
    private boolean charging;
    ImageView backgroundImage;
    /**
     * The three tooltip views. hideTipTask and onResume both dismiss each non-null one and set it
     * to null, so a dismissed tip is never dismissed a second time.
     */
    private ToolTipView firstTip;
    private ToolTipView secondTip;
    private ToolTipView thirdTip;
    private ExpressAdContainer expressAdView;
    /**
     * Is 0 unless onStart added the ad view with the screen on since the last stop; onStop skips
     * logging while it is 0 and resets it.
     */
    private long adShowStartTime;
    private long loadStartTime;
    /**
     * Both are read from color resources in onCreate. updateBatteryIcons tints the stages already
     * reached with highlightColor and the stages not yet reached with dimColor.
     */
    private int dimColor, highlightColor;
    private ChargingBubbleView bubbleView;
    /**
     * Set when the ad reports a click; onDestroy logs its value as the string "true" or "false".
     */
    private boolean adClicked;
    /**
     * Created while the activity is being constructed on the main thread, so work posted to it
     * runs there; the wallpaper thread uses it to set the bitmap.
     */
    Handler handler = new Handler();
    /**
     * Set by onNewIntent, which runs before the resume that follows a re-delivered intent;
     * onResume clears it and skips its usual work once.
     */
    private boolean newIntentReceived = false;
    /**
     * Makes onStart send the SHOWN event to observers only once for each activity instance, not on
     * every restart.
     */
    private boolean firstStart = true;
    private ToolTipRelativeLayout tipContainer;
    /**
     * Set by onResume when the screen is off; screenOnReceiver then refreshes the ad through
     * stopAd, which clears the flag again.
     */
    private boolean adPending;
    /**
     * At most one close dialog is kept; dismissCloseDialog dismisses the old one before a new one
     * is shown, and onDestroy dismisses it too.
     */
    Dialog closeDialog;
    /**
     * Built on the first menu tap and reused for later taps.
     */
    PopupWindow menuPopup;

    /**
     * Dismisses each tooltip that is still shown and drops its reference; it does nothing once the
     * activity is finishing.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public final void run() {
            if (!isFinishing()) {
                if (AcbChargingScreenActivity.this.firstTip != null) {
                    AcbChargingScreenActivity.this.firstTip.dismiss();
                    AcbChargingScreenActivity.this.firstTip = null;
                }
                if (AcbChargingScreenActivity.this.secondTip != null) {
                    AcbChargingScreenActivity.this.secondTip.dismiss();
                    AcbChargingScreenActivity.this.secondTip = null;
                }
                if (AcbChargingScreenActivity.this.thirdTip != null) {
                    AcbChargingScreenActivity.this.thirdTip.dismiss();
                    AcbChargingScreenActivity.this.thirdTip = null;
                }
            }
        }
    };

    /**
     * The system sends TIME_TICK once a minute, and this receiver refreshes the clock on each
     * tick.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is ignored before comparing, so getAction() is
            // never dereferenced as null.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals("android.intent.action.TIME_TICK")) {
                AcbChargingScreenActivity.this.updateTime();
            }

        }
    };

    /**
     * Plug and unplug broadcasts go straight to updateChargingState; repeats are harmless because
     * that method only acts when the state really changes.
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        public final void onReceive(final Context context, Intent intent) {

            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case "android.intent.action.ACTION_POWER_CONNECTED":
                        updateChargingState(true);
                        break;
                    case "android.intent.action.ACTION_POWER_DISCONNECTED":
                        updateChargingState(false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. Its callbacks come from the charging
     * manager and keep the percentage, stage icons and remaining-time text current.
     */
    private ChargingManager.ChargingListener batteryListener = new ChargingManager.ChargingListener() {
        @Override
        public final void onBatteryLevelChanged(int preBatteryLevel, int curBatteryLevel) {
            new StringBuilder("onBatteryLevelChanged() preBatteryLevel=").append(preBatteryLevel).append(" curBatteryLevel=").append(curBatteryLevel);
            // The view gets the new level first, and then the stage icons are recomputed from the
            // manager's own battery level.
            AcbChargingScreenActivity.this.batteryLevelView.setTextValue(curBatteryLevel);
            AcbChargingScreenActivity.this.updateBatteryIcons();

        }

        @Override
        public final void onChargingStateChanged(ChargingManager.ChargingState oldState, ChargingManager.ChargingState newState) {

            // Only a move across the discharging boundary matters. If the manager now reports
            // charging and the old state was discharging, the screen switches to charging; if it
            // no longer charges and the old state was any charging state, it switches off. A
            // change between two charging states, such as charging to full, changes nothing here.
            if (ChargingManager.getInstance().isCharging()) {
                if (oldState == ChargingManager.ChargingState.STATE_DISCHARGING) {
                    AcbChargingScreenActivity.this.updateChargingState(true);
                }
            } else {
                if (oldState != ChargingManager.ChargingState.STATE_DISCHARGING) {
                    AcbChargingScreenActivity.this.updateChargingState(false);
                }
            }
        }

        @Override
        public final void onChargingRemainingTimeChanged(int timeRemaining) {
            // A full battery shows the full-charge text. Otherwise a positive remaining time shows
            // the manager's remaining minutes, formatted by formatDuration, not the callback's own
            // argument. Zero or a negative value leaves the text as it was.
            if (ChargingManager.getInstance().getChargingState() == ChargingManager.ChargingState.STATE_CHARGING_FULL) {
                AcbChargingScreenActivity.this.fullChargeText.setText(AcbChargingScreenActivity.this.getString(R.string.acb_chargingad_charging_screen_charged_full));
            } else if (timeRemaining > 0) {
                AcbChargingScreenActivity.this.fullChargeText.setText(AcbChargingScreenActivity.this.getString(R.string.acb_chargingad_charging_screen_charged_left_describe, formatDuration(ChargingManager.getInstance().getChargingLeftMinutes())));
            }
        }
    };

    /**
     * Closes the screen once a call rings or goes off hook, so it does not stay over the call; the
     * isFinishing check keeps finish from being called twice.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            new StringBuilder("onCallStateChanged(), state ").append(state).append(", incomingNumber = ").append(incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Registered for SCREEN_ON. It only acts when onResume left an ad update pending because the
     * screen was off.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (AcbChargingScreenActivity.this.adPending) {
                stopAd();
            }
        }
    };

    /**
     * Does nothing when not charging. Otherwise it cancels any earlier pulse and starts a new one
     * on the given view, so a stage change moves the pulse instead of stacking pulses.
     */
    private void startAlphaPulse(View view) {
        if (charging) {
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
            }
            // Each run fades alpha from 0.1 to 1.0 and back over 2080 ms. A repeat count of -1 is
            // ValueAnimator.INFINITE, so the pulse runs until it is cancelled.
            blinkAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1.0F, 0.1f);
            blinkAnimator.setRepeatCount(-1);
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.setDuration(2080L);
            blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            blinkAnimator.start();
        }
    }

    /**
     * Ignores calls that match the current state. Plugging in turns bubbles on and restages the
     * icons, which also restarts the pulse. Unplugging stops the pulse and the bubbles and then
     * fixes the icon alphas.
     */
    private void updateChargingState(final boolean isCharging) {
        if (charging != isCharging) {
            // The flag must be set before updateBatteryIcons, because startAlphaPulse checks it;
            // setting it later would leave the icons without a pulse.
            charging = isCharging;
            if (isCharging) {
                bubbleView.setPopupBubbleFlag(true);
                updateBatteryIcons();
            } else {
                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                }
                bubbleView.setPopupBubbleFlag(false);
                // When unplugged, the pulse stops and icons are made fully opaque by stage. Speed
                // is always opaque, continuous only at 80 or more, trickle only at 100 or more.
                int batteryLevel = ChargingManager.getInstance().batteryLevel;
                speedIcon.setAlpha(1.0F);
                if (batteryLevel >= 80) {
                    continuousIcon.setAlpha(1.0F);
                }
                if (batteryLevel >= 100) {
                    trickleIcon.setAlpha(1.0F);
                }
            }
        }
    }

    /**
     * Splits minutes into hours and minutes and leaves out zero parts. For example 135 gives "2h
     * 15m", 60 gives "1h " with a trailing space, 45 gives "45m", and 0 gives an empty string.
     */
    private static String formatDuration(int duration) {
        String durationString = "";
        if (duration / 60 > 0) {
            durationString = String.valueOf(duration / 60) + "h ";
        }
        if (duration % 60 > 0) {
            durationString += String.valueOf(duration % 60) + "m";
        }
        return durationString;
    }

    /**
     * Finishes with no exit animation; overridePendingTransition(0, 0) turns off the window
     * transition.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Reads the boolean at config path chargingAd/EnhanceAdPreload. It decides whether an ad click
     * and onDestroy also start an extra ad preload.
     */
    private static boolean isEnhanceAdPreloadEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"chargingAd", "EnhanceAdPreload"});
    }

    /**
     * Reads the placement name at config path chargingAd/PlacementName. The same value is used to
     * build the ad container, to preload ads and to log events.
     */
    private static String getPlacementName() {
        return ConfigManager.getString("", new String[]{"chargingAd", "PlacementName"});
    }

    /**
     * Asks the ad container to update its ad and clears the pending flag. Nothing happens while
     * the container is null, so the flag stays set in that case.
     */
    private void stopAd() {
        if (expressAdView != null) {
            expressAdView.updateAd();
            adPending = false;
        }
    }

    /**
     * Everything after the super call runs inside one try block, and a NullPointerException
     * anywhere in it finishes the activity. Receivers registered before such a failure are still
     * unregistered in onDestroy, which tolerates ones that were never registered.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.tormerio.app.framework.HSApplication.initAppContext(this);

        boolean secure = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
                // On API 16 and later, secure is true only when a keyguard manager exists and
                // reports a secure lock. Below API 16 it stays false.
                secure = keyguardManager != null && keyguardManager.isKeyguardSecure();
                if (keyguardManager != null) {
                    new StringBuilder("isKeyguardSecure: ").append(keyguardManager.isKeyguardSecure()).append(" isKeyguardLocked: ").append(keyguardManager.isKeyguardLocked());
                }
            }


            Window window = getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                // FLAG_SHOW_WHEN_LOCKED lets the screen draw over the lock screen. The keyguard is
                // dismissed only when it is not secure, so a PIN, pattern or password lock still
                // has to be entered.
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                if (!secure) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }


            setContentView(R.layout.acb_chargingad_charging_screen_activity);

            TextView appNameTextView = (TextView) findViewById(R.id.app_name_text_view);
            if (appNameTextView != null) {
                ChargingScreenManager chargingScreenController = ChargingScreenManager.getInstance();
                // The app name comes from the manager's stored settings only when the config flag
                // Application/Charging/ShouldDisplayAppName is true, which is also its default
                // here; otherwise the view shows an empty string.
                appNameTextView.setText(ConfigManager.getBoolean(true, new String[]{"Application", "Charging", "ShouldDisplayAppName"}) ? chargingScreenController.settings.getString("com.bravoria.charingad.charingscreen.appname", null) : "");
            }

            backgroundImage = (ImageView) findViewById(R.id.charging_screen_bg);
            int levelPercentTextColorUp = ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_quantity_up);
            int levelPercentTextColorDown = ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_quantity_bottom);
            dimColor = ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_state_tip_negative);
            highlightColor = ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_state_tip_positive);
            int bubbleColor = ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_bubble);
            // A solid background color shows until the wallpaper loads, or stays if no wallpaper
            // bitmap can be had. The mask on top is set to 0.9 alpha to darken whatever lies
            // behind it.
            backgroundImage.setBackgroundColor(ContextCompat.getColor(AcbChargingScreenActivity.this,
                    R.color.charging_screen_black_background));
            View bgMaskView = findViewById(R.id.charging_screen_bg_mask);
            bgMaskView.setVisibility(View.VISIBLE);
            bgMaskView.setAlpha(0.9f);

            // load the wallpaper bitmap off the main thread, then show it on the main thread
            new Thread(new Runnable() {
                public final void run() {
                    WallpaperCache wallpaperCache = WallpaperCache.getInstance();
                    final Bitmap bitmap;
                    // The shared cache's bitmap is reused when present; otherwise the cache is
                    // asked to load it. If it is still null, nothing is posted and the background
                    // color remains.
                    if (wallpaperCache.bitmap != null) {
                        bitmap = wallpaperCache.bitmap;
                    } else {
                        wallpaperCache.loadBitmap();
                        bitmap = wallpaperCache.bitmap;
                    }
                    if (bitmap != null) {
                        // Views may only be changed on the main thread, so the bitmap is handed to
                        // the main-thread handler.
                        AcbChargingScreenActivity.this.handler.post(new Runnable() {
                            public final void run() {
                                AcbChargingScreenActivity.this.backgroundImage.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }).start();


            menuButton = (ImageView) findViewById(R.id.charging_screen_menu);
            slidingLayout = (SlidingFinishRelativeLayout) findViewById(R.id.slidingFinishLayout);
            timeText = (TextView) findViewById(R.id.charging_screen_time);
            dateText = (TextView) findViewById(R.id.charging_screen_date);
            batteryLevelView = (ChargingQuantityView) findViewById(R.id.charging_screen_battery_level_percent);
            // The percentage view takes two colors from resources, one named for the upper part
            // and one for the lower part.
            batteryLevelView.setQuantityColors(levelPercentTextColorUp, levelPercentTextColorDown);
            batteryLevelView.setQuantityColors(levelPercentTextColorUp, levelPercentTextColorDown);
            fullChargeText = (TextView) findViewById(R.id.charging_screen_full_charge_left_describe);
            speedIcon = (ImageView) findViewById(R.id.charging_screen_speed_charge_state_icon);
            continuousIcon = (ImageView) findViewById(R.id.charging_screen_continuous_charge_state_icon);
            trickleIcon = (ImageView) findViewById(R.id.charging_screen_trickle_charge_state_icon);
            speedTipDot = (TextView) findViewById(R.id.charging_screen_speed_charge_state_tip_dot_left);
            continuousTipDot = (TextView) findViewById(R.id.charging_screen_continuous_charge_state_tip_dot_right);
            tipText = (TextView) findViewById(R.id.charging_screen_tip);
            tipContainer = (ToolTipRelativeLayout) findViewById(R.id.charging_screen_show_tip_container);
            adContainer = (LinearLayout) findViewById(R.id.charging_screen_advertisement_container);
            bubbleView = (ChargingBubbleView) findViewById(R.id.charging_screen_bubble_view);
            bubbleView.setPopupBubbleColor(bubbleColor);
            
            if(menuButton != null) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The popup and its close action are built once, on the first tap. Later
                        // taps only show the same popup again when it is not already showing.
                        if (menuPopup == null) {
                            LayoutInflater mLayoutInflater = LayoutInflater.from(AcbChargingScreenActivity.this);
                            View mPopupView = mLayoutInflater.inflate(R.layout.acb_chargingad_charging_screen_popup_window, null);

                            TextView closeTv = (TextView) mPopupView.findViewById(R.id.txt_close_charging_boost);
                            closeTv.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    // isClickTooFast drops rapid repeat taps, so double taps do
                                    // not open stacked dialogs.
                                    if (!ChargingAdUtils.isClickTooFast()) {
                                        if (menuPopup != null) {
                                            menuPopup.dismiss();
                                        }


                                        AlertDialog.Builder builder = new AlertDialog.Builder(AcbChargingScreenActivity.this);
                                        String title = getString(R.string.acb_chargingad_charging_screen_close_dialog_title);
                                        SpannableString spannableString = new SpannableString(title);
                                        spannableString.setSpan(new ForegroundColorSpan(0xDF000000), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.setTitle(spannableString);
                                        String content = getString(R.string.acb_chargingad_charging_screen_close_dialog_content);
                                        spannableString = new SpannableString(content);
                                        spannableString.setSpan(new ForegroundColorSpan(0x8A000000), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.setMessage(spannableString);
                                        // The positive button has an empty handler, so pressing it
                                        // only closes the dialog, which AlertDialog does for its
                                        // buttons by default.
                                        builder.setPositiveButton(getString(R.string.acb_chargingad_charging_screen_close_dialog_positive_action), new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.acb_chargingad_charging_screen_close_dialog_negative_action), new DialogInterface.OnClickListener() {
                                            public final void onClick(DialogInterface dialog, int which) {
                                                // Turning the screen off takes several steps: the
                                                // manager's enabled flag and the charging settings
                                                // are both set to false, this screen finishes, an
                                                // analytics event is logged, and each registered
                                                // observer gets a DISABLED event.
                                                ChargingScreenManager.getInstance().setChargingScreenEnabled(false);
                                                ChargingSettings.setEnabled(false);
                                                AcbChargingScreenActivity.this.finish();
                                                com.tormerio.app.analytics.Analytics.logEvent("AcbChargingAd_DisabledByCloseAlert");
                                                ChargingManager manager = ChargingManager.getInstance();
                                                // The observer map is locked while it is iterated,
                                                // so no other thread can change it during the loop.
                                                // Each event is posted through the value mapped to
                                                // its observer, not run inline.
                                                synchronized (manager.screenObservers) {
                                                    for (ChargingManager.ChargingScreenObserver observer : manager.screenObservers.keySet()) {
                                                        manager.screenObservers.get(observer).post(new ChargingManager.ScreenEventTask(observer, ChargingManager.ScreenEventTask.DISABLED));
                                                    }
                                                }
                                            }
                                        });

                                        AlertDialog dialog = builder.create();
                                        // Button colors are set in the show listener because the
                                        // dialog's buttons exist only once it is shown. The values
                                        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and
                                        // BUTTON_POSITIVE.
                                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                            public final void onShow(DialogInterface dialog) {
                                                ((AlertDialog) dialog).getButton(-2).setTextColor(ContextCompat
                                                        .getColor(HSApplication.getAppContext(), R.color.charging_screen_alert_negative_action));
                                                ((AlertDialog) dialog).getButton(-1).setTextColor(ContextCompat
                                                        .getColor(HSApplication.getAppContext(), R.color.charging_screen_alert_positive_action));
                                            }
                                        });
                                        // No dialog is shown on a finishing activity. Any earlier
                                        // dialog is dismissed first, so only one is ever kept in
                                        // closeDialog.
                                        if (!isFinishing()) {
                                            dismissCloseDialog();
                                            closeDialog = dialog;
                                            closeDialog.show();
                                        }
                                    }
                                }
                            });

                            menuPopup = new PopupWindow(mPopupView);
                            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Focusable plus outside-touchable, with a background drawable set,
                            // lets a tap outside close the popup.
                            menuPopup.setFocusable(true);
                            menuPopup.setOutsideTouchable(true);
                            menuPopup.setBackgroundDrawable(new BitmapDrawable());
                            menuPopup.update();
                        }
                        // Unary minus binds before the shift, so the y offset is the negated sum
                        // shifted right one bit. For example, 40 plus a 50-pixel button gives -90
                        // >> 1 = -45, and -91 >> 1 gives -46, rounding toward negative.
                        if (!menuPopup.isShowing()) {
                            menuPopup.showAsDropDown(menuButton, -getResources().getDimensionPixelSize(R.dimen
                                    .charging_popmenu_margin_right), -(getResources().getDimensionPixelOffset(R.dimen
                                    .charging_screen_menu_to_top_height) + menuButton.getHeight()) >> 1);
                        }
                    }
                });
            }

            // Sliding the layout away closes the screen with no exit animation, just like the back
            // button.
            if (slidingLayout != null) {
                slidingLayout.setSlidingFinishListener(new SlidingFinishRelativeLayout.OnSlidingFinishListener() {
                    public final void onSlidingFinish() {
                        AcbChargingScreenActivity.this.finish();
                        AcbChargingScreenActivity.this.overridePendingTransition(0, 0);
                    }
                });
            }

            // The clock is filled in right after registering, so it is not blank until the first
            // tick, which can be up to a minute later.
            registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
            updateTime();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            registerReceiver(powerReceiver, intentFilter);
            
            // Listening to call state can throw SecurityException when the permission is missing.
            // The error is logged and the screen goes on without closing itself for calls.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (SecurityException e) {
                HSLog.error("no permission to listen to the call state");
            }
            // This listener must be removed in onDestroy, or the manager would keep calling into a
            // destroyed activity.
            ChargingManager.getInstance().addChargingListener(batteryListener);
            registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            registerReceiver(screenOnReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));

            // Without extras the screen assumes 100 percent and fills the remaining-time text with
            // an empty duration. With extras, a missing level also defaults to 100, and a missing
            // remaining time reads as 0, which formatDuration turns into an empty string.
            final Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                if (batteryLevelView != null) {
                    batteryLevelView.setTextValue(100);
                }
                if (fullChargeText != null) {
                    fullChargeText.setText(getString(R.string.acb_chargingad_charging_screen_charged_left_describe, ""));
                }
            } else {
                if (batteryLevelView != null) {
                    batteryLevelView.setTextValue(bundle.getInt("EXTRA_INT_BATTERY_LEVEL_PERCENT", 100));
                }
                if (fullChargeText != null) {
                    fullChargeText.setText(bundle.getBoolean("EXTRA_BOOLEAN_IS_CHARGING_FULL") ? getString(R.string.acb_chargingad_charging_screen_charged_full) : getString(R.string.acb_chargingad_charging_screen_charged_left_describe, formatDuration(bundle.getInt("EXTRA_INT_CHARGING_LEFT_MINUTES"))));
                }
            }


            // Picks the first random tip now; onStart picks a new one each time it runs with the
            // screen on.
            updateTipText();

            // The screen assumes it was opened while charging. This call starts the bubbles and
            // draws the stage icons for the current level.
            updateChargingState(true);

            AppCompatImageView iconImageView = (AppCompatImageView) findViewById(R.id.icon_image_view);

            if(iconImageView != null) {
                // The icon view shows the manager's drawable when it has one. Otherwise the view
                // is made invisible, so it keeps its layout space.
                if (ChargingScreenManager.getInstance().background != null) {
                    iconImageView.setImageDrawable(ChargingScreenManager.getInstance().background);
                } else {
                    iconImageView.setVisibility(View.INVISIBLE);
                }
            }


            // One ad container is made for the life of the activity. onStart and onStop attach it
            // to the layout and detach it, and onDestroy releases it.
            final String placementName = getPlacementName();
            expressAdView = new ExpressAdContainer(AcbChargingScreenActivity.this, placementName, "");
            expressAdView.setExpressAdViewListener(new ExpressAdContainer.ExpressAdViewListener() {
                // A click sends AD_CLICKED to each observer, preloads another ad when the
                // EnhanceAdPreload flag is on, and records the click for the onDestroy log.
                @Override public void onAdClicked() {
                    ChargingManager manager = ChargingManager.getInstance();
                    synchronized (manager.screenObservers) {
                        for (ChargingManager.ChargingScreenObserver observer : manager.screenObservers.keySet()) {
                            manager.screenObservers.get(observer).post(new ChargingManager.ScreenEventTask(observer, ChargingManager.ScreenEventTask.AD_CLICKED));
                        }
                    }
                    if (isEnhanceAdPreloadEnabled()) {
                        ExpressAdManager.getInstance().preloadAd(1, placementName);
                    }
                    adClicked = true;
                }

                @Override public void onAdClosed() {
                    finish();
                }
            });
            // An ad is preloaded up front only when the manager allows the keyguard case; onResume
            // makes the same check while the screen is off.
            if (ChargingScreenManager.getInstance().isKeyguardAllowed()) {
                ExpressAdManager.getInstance().preloadAd(1, placementName);
            }
            expressAdView.setAutoSwitchAd(0);


            // setPackage limits this broadcast to the app's own package; onDestroy sends a
            // matching ON_DESTROY broadcast.
            sendBroadcast(new Intent("ACTION_CHARGING_SCREEN_ON_CREATE").setPackage(HSApplication.getAppContext().getPackageName()));
        } catch (NullPointerException ignored) {
            finish();
        }
    }

    /**
     * Logs whether the ad was clicked, then undoes the onCreate registrations. It then closes the
     * popup and dialog, frees the loaded wallpaper, and releases the ad container, preloading
     * another ad when the flag is on.
     */
    public void onDestroy() {
        net.vallara.common.analytics.AnalyticsManager.logEvent("AcbAdNative_Viewed_In_App", getPlacementName(), String.valueOf(adClicked));

        ChargingManager.getInstance().removeChargingListener(batteryListener);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Each unregister sits in a try block because a receiver that was never registered, for
        // example after onCreate aborted early, throws; the screen-on receiver has its own block
        // so it is tried even if the other two fail.
        try {
            unregisterReceiver(screenOnReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(timeTickReceiver);
            unregisterReceiver(powerReceiver);
        } catch (Exception ignored) {
        }

        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        dismissCloseDialog();
        // Tells the platform wallpaper manager to drop its loaded wallpaper.
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        // The container is released and set to null, so a later stopAd does nothing.
        if (expressAdView != null) {
            expressAdView.release();
            if (isEnhanceAdPreloadEnabled()) {
                ExpressAdManager.getInstance().preloadAd(1, getPlacementName());
            }
            expressAdView = null;
        }

        // Called with this activity as context after the ad cleanup and before the destroy
        // broadcast.
        DismissKeyguradActivity.launchIfLocked(this);

        sendBroadcast(new Intent("ACTION_CHARGING_SCREEN_ON_DESTROY").setPackage(HSApplication.getAppContext().getPackageName()));
        super.onDestroy();
    }

    /**
     * Safe to call when no dialog exists; the field is cleared so a dialog is never dismissed
     * twice.
     */
    final void dismissCloseDialog() {
        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }
    }

    /**
     * Only marks the flag; the next onResume reads it.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentReceived = true;
    }

    /**
     * On a normal resume, not one caused by a new intent, this replays the percentage animation,
     * dismisses any tooltips, and then handles the ad according to whether the screen is off.
     */
    protected void onResume() {
        super.onResume();
        // a resume caused by a new intent skips the entry animation and ad handling once
        if (newIntentReceived) {
            newIntentReceived = false;
        } else {

            // The level animator is made once and reused. The level is read before the view is
            // reset, and each time the animator is not already running, progress goes back to 0
            // and an 800 ms ease animation fills up to that level.
            ChargingQuantityView chargingQuantityView = batteryLevelView;
            int level = batteryLevelView.level;
            if (chargingQuantityView.animator == null) {
                chargingQuantityView.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                chargingQuantityView.animator.setDuration(800L);
                chargingQuantityView.animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                chargingQuantityView.animator.addUpdateListener(new ChargingQuantityView.ProgressUpdater(chargingQuantityView, level));
            }
            if (!chargingQuantityView.animator.isRunning()) {
                chargingQuantityView.progress = 0.0F;
                chargingQuantityView.level = level;
                chargingQuantityView.refreshQuantity();
                chargingQuantityView.animator.start();
            }

            if (firstTip != null) {
                firstTip.dismiss();
                firstTip = null;
            }
            if (secondTip != null) {
                secondTip.dismiss();
                secondTip = null;
            }
            if (thirdTip != null) {
                thirdTip.dismiss();
                thirdTip = null;
            }

            // With the screen on, the ad is updated right away. With it off, the update waits for
            // screenOnReceiver, and an ad may be preloaded now if the keyguard case is allowed.
            if (!ChargingScreenManager.getInstance().screenOff) {
                stopAd();
            } else {
                adPending = true;
                if (ChargingScreenManager.getInstance().isKeyguardAllowed()) {
                    ExpressAdManager.getInstance().preloadAd(1, getPlacementName());
                }
            }
        }
    }

    /**
     * Starts an analytics session on each start, but sends SHOWN to observers only on the first
     * start. It restarts the bubble animation, and it attaches the ad only if the screen is on.
     */
    protected void onStart() {
        super.onStart();
        net.vallara.common.analytics.AnalyticsManager.startSession();
        if (firstStart) {
            ChargingManager manager = ChargingManager.getInstance();
            synchronized (manager.screenObservers) {
                for (ChargingManager.ChargingScreenObserver observer : manager.screenObservers.keySet()) {
                    manager.screenObservers.get(observer).post(new ChargingManager.ScreenEventTask(observer, ChargingManager.ScreenEventTask.SHOWN));
                }
            }
            firstStart = false;
        }
        if (bubbleView != null) {
            ChargingBubbleView chargingBubbleView = bubbleView;
            // Any bubble pop-up animation still running is cancelled before the looping bubble
            // animation starts again.
            if (chargingBubbleView.popupAnimator != null) {
                chargingBubbleView.popupAnimator.cancel();
            }
            chargingBubbleView.bubbleAnimator.start();
        }

        // The ad view is added at match-parent size (-1, -1), and adShowStartTime is stamped only
        // when the screen is on. When it is off, the field stays 0, so onStop logs nothing.
        if (((PowerManager) getSystemService("power")).isScreenOn()) {
            updateTipText();
            loadStartTime = System.currentTimeMillis();
            ChargingManager.getInstance();
            adContainer.addView(expressAdView, -1, -1);
            adShowStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops the bubbles, detaches the ad, and logs the shown time when there was one. It then
     * resets the start stamp and ends the analytics session unless the app's session is still
     * open.
     */
    @Override protected void onStop() {
        super.onStop();

        if (bubbleView != null) {
            bubbleView.bubbleAnimator.cancel();
        }

        adContainer.removeAllViews();
        // shown time in whole seconds, reported in 4-second buckets below 20 seconds
        long duration = (System.currentTimeMillis() - adShowStartTime + 500) / 1000;

        if (duration != 0 && adShowStartTime != 0) {
            String interval;
            if (duration < 20) {
                int minBound = (int) (duration / 4) * 4;
                int maxBound = minBound + 4;
                interval = String.format(Locale.ENGLISH, "%d-%ds", minBound, maxBound);
            } else {
                interval = "20s-";
            }
            ChargingScreenManager manager = ChargingScreenManager.getInstance();
            String[] strs = {"duration", interval};
            if (manager.policy != null) {
                manager.policy.logEvent("AcbChargingAd_ActivityShow", strs);
            }
        }

        adShowStartTime = 0;

        // The analytics session ends only when the framework reports no session started, so an
        // open app session keeps it running.
        if (!com.tormerio.app.framework.SessionManager.isSessionStarted()) {
            net.vallara.common.analytics.AnalyticsManager.endSession();
        }
    }


    /**
     * Reads the system time_12_24 setting. Only the value "24" gives 24-hour hours; any other
     * value, including null, gives 12-hour "hh". Minutes are always two digits, and day and month
     * names are short English forms whatever the locale.
     */
    private void updateTime() {
        String is24Format = Settings.System.getString(getContentResolver(), "time_12_24");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        String hours;
        if ("24".equals(is24Format)) {
            simpleDateFormat.applyPattern("HH");
            hours = simpleDateFormat.format(new Date());
        } else {
            simpleDateFormat.applyPattern("hh");
            hours = simpleDateFormat.format(new Date());
        }

        simpleDateFormat.applyPattern("mm");
        String minutes = simpleDateFormat.format(new Date());
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String day_of_week = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        timeText.setText(getString(R.string.acb_chargingad_charging_screen_time, hours, minutes));
        dateText.setText(getString(R.string.acb_chargingad_charging_screen_date, day_of_week, month, day));
    }

    /**
     * Chooses a stage from the manager's battery level: below 80 is the speed stage, 80 to 99 is
     * continuous, and 100 or more is trickle. Stages reached are tinted with highlightColor at 0.7
     * alpha, the others with dimColor at 0.2, and the icon of the current stage pulses.
     */
    private void updateBatteryIcons() {
        int batteryLevel = ChargingManager.getInstance().batteryLevel;
        if (batteryLevel < 80) {
            // Each icon gets a new vector drawable with a SRC_ATOP color filter, so the tint of
            // one icon does not change the others; a null drawable leaves that icon's image
            // unchanged.
            Drawable speedIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_lightning, null);
            if (speedIconDrawable != null) {
                speedIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                speedIcon.setImageDrawable(speedIconDrawable);
            }
            Drawable continuousIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_arrow, null);
            if (continuousIconDrawable != null) {
                continuousIconDrawable.setColorFilter(dimColor, PorterDuff.Mode.SRC_ATOP);
                continuousIcon.setImageDrawable(continuousIconDrawable);
            }
            Drawable trickleIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_shield, null);
            if (trickleIconDrawable != null) {
                trickleIconDrawable.setColorFilter(dimColor, PorterDuff.Mode.SRC_ATOP);
                trickleIcon.setImageDrawable(trickleIconDrawable);
            }
            speedTipDot.setTextColor(0xFFFFFFFF);
            speedTipDot.setAlpha(0.2f);
            continuousTipDot.setTextColor(0xFFFFFFFF);
            continuousTipDot.setAlpha(0.2f);

            speedIcon.setAlpha(0.7f);
            continuousIcon.setAlpha(0.2f);
            trickleIcon.setAlpha(0.2f);
            startAlphaPulse(speedIcon);
        } else if (batteryLevel < 100) {
            Drawable speedIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_lightning, null);
            if (speedIconDrawable != null) {
                speedIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                speedIcon.setImageDrawable(speedIconDrawable);
            }
            Drawable continuousIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_arrow, null);
            if (continuousIconDrawable != null) {
                continuousIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                continuousIcon.setImageDrawable(continuousIconDrawable);
            }
            Drawable trickleIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_shield, null);
            if (trickleIconDrawable != null) {
                trickleIconDrawable.setColorFilter(dimColor, PorterDuff.Mode.SRC_ATOP);
                trickleIcon.setImageDrawable(trickleIconDrawable);
            }
            // OR-ing in 0xFF000000 forces the alpha byte to fully opaque, so the dot's text color
            // has no transparency of its own; the view alpha of 0.7 then sets how strong it looks.
            speedTipDot.setTextColor(0xFF000000 | highlightColor);
            speedTipDot.setAlpha(0.7f);
            continuousTipDot.setTextColor(0xFFFFFFFF);
            continuousTipDot.setAlpha(0.2f);

            speedIcon.setAlpha(0.7f);
            continuousIcon.setAlpha(0.7f);
            trickleIcon.setAlpha(0.2f);
            startAlphaPulse(continuousIcon);
        } else {
            Drawable speedIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_lightning, null);
            if (speedIconDrawable != null) {
                speedIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                speedIcon.setImageDrawable(speedIconDrawable);
            }
            Drawable continuousIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_arrow, null);
            if (continuousIconDrawable != null) {
                continuousIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                continuousIcon.setImageDrawable(continuousIconDrawable);
            }
            speedTipDot.setTextColor(0xFF000000 | highlightColor);
            speedTipDot.setAlpha(0.7f);
            continuousTipDot.setTextColor(0xFF000000 | highlightColor);
            continuousTipDot.setAlpha(0.7f);
            Drawable trickleIconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.acb_chargingad_charging_screen_shield, null);
            if (trickleIconDrawable != null) {
                trickleIconDrawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                trickleIcon.setImageDrawable(trickleIconDrawable);
            }

            speedIcon.setAlpha(0.7f);
            continuousIcon.setAlpha(0.7f);
            trickleIcon.setAlpha(0.7f);
            startAlphaPulse(trickleIcon);
        }
    }

    /**
     * Picks one of the two tip strings at random; nextInt(2) returns only 0 or 1, so the index
     * always stays inside the array.
     */
    private void updateTipText() {
        String[] tips = new String[]{getString(R.string.acb_chargingad_charging_screen_charging_tip2), getString(R.string.acb_chargingad_charging_screen_charging_tip5)};
        tipText.setText(tips[new Random().nextInt(2)]);
    }
}
