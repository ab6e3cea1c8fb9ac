/*
 * Dialog-style activity that scans for apps and offers to improve charging. It coordinates several
 * package-private listener classes through its shared fields. onCreate builds the UI, counts the
 * showing, starts an app usage scan whose UsageScanCallback fills memoryItems, and loads filtered
 * installed app info into appInfos as a fallback. On the cancel text's first layout,
 * ScanStartLayoutListener runs the scan-arc animation. ScanAnimationEndListener then turns
 * whatever has been collected into the result text, cross-fades the views and starts the button
 * flash.
 */
package com.tormerio.chargingimprover;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.chargingimprover.filter.AppFilterRules;
import com.tormerio.chargingimprover.filter.DrawableFactory;
import com.tormerio.chargingimprover.view.FlashFrameLayout;
import com.tormerio.chargingreport.R;
import com.tormerio.commons.utils.PreferenceStore;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppInfo;
import com.tormerio.device.monitor.usage.scan.AppUsageScanner;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.HomeKeyWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.vallara.autopilot.AutopilotLogger;

public class ChargingImproverActivity extends AppCompatActivity {
    FrameLayout scanBackground;
    FlashFrameLayout improveContainer;
    TextView ensureTextView;
    TextView cancelTextView;
    AppCompatImageView endImage;
    private LinearLayout rootView;

    ValueAnimator scanAnimator;
    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;

    boolean isAnimating;
    /**
     * Set by the scan-end listener once a non-empty app list has been shown.
     */
    boolean hasResult;
    /**
     * Set when the scan animation ends. Usage scan results that arrive afterwards are dropped, so
     * the shown count stays fixed.
     */
    boolean scanSkipped;
    /**
     * Mirrors onStart/onStop. The scan-end listener skips all result UI while this is true.
     */
    boolean isStopped;
    /**
     * Built on the first tap of the title icon and reused for later taps.
     */
    Dialog closeDialog;

    String fromSource;
    private String okText;

    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Apps shown as draining the battery. Filled by the usage scan, or from appInfos when the scan
     * found none by the time the animation ends.
     */
    List<HSAppMemory> memoryItems = new ArrayList<>();
    /**
     * Installed apps that pass the filter, used as a fallback list. Never null after onCreate.
     */
    List<HSAppInfo> appInfos = new ArrayList<>();

    /**
     * Returns false without showing when the dialog's host Activity is finishing. Any exception
     * thrown by show() is swallowed and also reported as false.
     */
    public static boolean showDialogSafely(final Dialog dialog) {
        boolean shown = false;
        final Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return false;
        }
        try {
            dialog.show();
            shown = true;
        }
        catch (Exception ex) {}
        return shown;
    }

    /**
     * Dismisses only when the dialog is showing and its host is not finishing. Exceptions from
     * dismiss() are swallowed.
     */
    public static void dismissDialogSafely(final Dialog dialog) {
        final Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            }
            catch (Exception ex) {}
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the alert only when a manager callback exists and allows it; otherwise the
        // press is ignored. After closing, a close event with way "back" is logged and the manager
        // is reset.
        if (ChargingImproverManager.getInstance().callback != null ? ChargingImproverManager.getInstance().callback.isBackCloseEnabled() : false) {
            super.onBackPressed();
            ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Close", "from", this.fromSource, "way", "back");
            ChargingImproverManager.getInstance().onReset();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_charging_improver_manually);
        this.overridePendingTransition(R.anim.charging_improver_alert_in, R.anim.charging_improver_alert_out);
        this.rootView = (LinearLayout)this.findViewById(R.id.charging_improver_root_view);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_long);
        this.rootView.startAnimation(animation);
        this.fromSource = this.getIntent().getStringExtra("intent_extras_from");
        this.okText = HSApplication.getAppContext().getResources().getString(R.string.ok);
        // The shared scanner is reset here so the scan started below begins fresh.
        AppUsageScanner.getInstance().reset();
        if (ChargingImproverManager.getInstance().callback != null) {
            ChargingImproverManager.getInstance().callback.onAlertShow();
        }
        // Every creation of the activity writes the show count plus one and clears the show flag.
        PreferenceStore.getDefault().putInt("PREF_KEY_CHARGING_SHOW_COUNT", ChargingImproverPrefs.getShowCount() + 1);
        ChargingImproverPrefs.setShowFlag(false);
        this.scanBackground = (FrameLayout)this.findViewById(R.id.scan_background);
        this.endImage = (AppCompatImageView)this.findViewById(R.id.end_image);
        this.ensureTextView = (TextView)this.findViewById(R.id.ensure_tv);
        // Rounded green button background, with a ripple on Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final TextView textView = this.ensureTextView;
            final int colorRes = R.color.charging_green;
            final float radius = PanelUtils.dpToPx(2.0f);
            final int color = HSApplication.getAppContext().getResources().getColor(colorRes);
            final int pressedColor = DrawableFactory.getPressedColor(color);
            Drawable background;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ColorStateList rippleColor = ColorStateList.valueOf(DrawableFactory.getPressedColor(color));
                final StateListDrawable content = DrawableFactory.createStateListDrawable(color, pressedColor, radius);
                // RoundRectShape takes eight radii, an x and a y value for each of the four
                // corners, so all of them get the 2 dp radius. The shape serves as the ripple
                // mask, which keeps the ripple inside the rounded corners.
                final float[] radii = new float[8];
                Arrays.fill(radii, radius);
                final RoundRectShape shape = new RoundRectShape(radii, null, null);
                final ShapeDrawable mask = new ShapeDrawable(shape);
                mask.getPaint().setColor(color);
                background = new RippleDrawable(rippleColor, content, mask);
            } else {
                background = DrawableFactory.createStateListDrawable(color, pressedColor, radius);
            }
            textView.setBackground(background);
        }
        this.ensureTextView.setText(this.okText);
        this.cancelTextView = (TextView)this.findViewById(R.id.cancel_tv);
        final ImageView imageView = (ImageView)this.findViewById(R.id.title_setting);
        // When the improver is already active, the title icon becomes a close icon and the cancel
        // text is hidden.
        if (ChargingImproverManager.getInstance().isActive()) {
            imageView.setImageResource(R.drawable.charging_improver_close_icon);
            this.cancelTextView.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new CloseAlertClickListener(this));
        (this.improveContainer = (FlashFrameLayout)this.findViewById(R.id.btn_improve_container)).setOnClickListener(new ScanClickListener(this));
        this.cancelTextView.setOnClickListener(new LaterClickListener(this));
        // The scan animation starts on the cancel text's first layout pass, so it runs only after
        // the views have been measured.
        this.cancelTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ScanStartLayoutListener(this));
        (this.homeKeyWatcher = new HomeKeyWatcher(this)).setListener(new FinishActivityCallback(this));
        // The watcher's registered flag keeps the receiver from being registered twice.
        // onDestroy clears it again.
        this.homeKeyWatcher.register();
        // The filter is set before startScan so that this scan uses it.
        AppUsageScanner.getInstance().appFilter = AppFilterRules.createAppFilter();
        AppUsageScanner.getInstance().startScan(new UsageScanCallback(this));
        this.appInfos = AppInfoProvider.queryAppInfos(HSAppInfo.class, AppFilterRules.createAppFilter());
        // A null query result is replaced with an empty list so the size checks in
        // ScanAnimationEndListener can run.
        if (this.appInfos == null) {
            this.appInfos = new ArrayList<>();
        }
        ChargingImproverManager.getInstance().trackEvent("ChargingImprover2_Alert_Show", "from", this.fromSource);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the home key watcher and drops it, then stops the improve button's flashing.
        if (this.homeKeyWatcher != null) {
            this.homeKeyWatcher.unregister();
            this.homeKeyWatcher = null;
        }
        if (this.improveContainer != null) {
            this.improveContainer.stopFlash();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on start and set on stop so the animation end listener can tell whether the
        // screen is visible.
        this.isStopped = false;
        AutopilotLogger.logExtendedActive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isStopped = true;
        AutopilotLogger.logExtendedDeactive();
    }
}
