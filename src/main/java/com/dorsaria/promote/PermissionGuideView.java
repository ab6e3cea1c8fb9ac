/*
 * Base for guide overlays added straight to the WindowManager, outside any activity. showGuide
 * builds a DialogueGuideView, sets centred, full-height layout params on top of the defaults, adds
 * touch flags, adds the view to the window and calls reveal; on API 18 and lower it also schedules
 * a dismiss after 5 s. The view starts invisible, and dismiss removes it on a back-key release or
 * on any touch that reaches onTouchEvent. One WindowManager is fetched once and shared through
 * WindowManagerHolder.
 */
package com.dorsaria.promote;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.app.framework.HSApplication;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.UiUtils;

public class PermissionGuideView extends FrameLayout {

    /**
     * The brand checks are case-insensitive and computed once, when the class loads.
     */
    public static final boolean isGoogleDevice = "Google".equalsIgnoreCase(Build.BRAND);
    /**
     * Huawei when the brand says so, or, for a non-Google brand, when the manufacturer says so; &&
     * binds tighter than ||.
     */
    public static final boolean isHuaweiDevice = "Huawei".equalsIgnoreCase(Build.BRAND) || !isGoogleDevice
            && "Huawei".equalsIgnoreCase(Build.MANUFACTURER);


    protected boolean showContentImmediately;
    private WindowManager windowManager;

    public PermissionGuideView(Context context) {
        super(context);
        // Starts invisible; reveal, or a subclass override, shows it once it is in the window.
        setVisibility(INVISIBLE);

        WindowManagerHolder holder = WindowManagerHolder.getInstance();
        if (holder.windowManager == null) {
            // Fetched from the application context on first use and reused by every later guide
            // view.
            holder.windowManager = (WindowManager) HSApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager = holder.windowManager;
    }

    public static void showGuide(Context context) {
        try {
            final PermissionGuideView guideView;
            guideView = new DialogueGuideView(context);
            guideView.setShowContentImmediately(false);
            WindowManager.LayoutParams layoutParams = getDefaultLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            // These branches depend on the view's guideType; DialogueGuideView sets "Dialogue", so
            // the full-width, full-height, centred params stay in effect.
            if (TextUtils.equals(((DialogueGuideView) guideView).guideType, "Panel")) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
            }
            if (TextUtils.equals(((DialogueGuideView) guideView).guideType, "Finger")) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.TOP;
                // With TOP gravity, y is an offset from the top: a fraction of the screen height
                // plus the status bar height.
                layoutParams.y = (int) (PanelUtils.getScreenHeight(context) * 0.3265625f)
                        + UiUtils.getStatusBarHeight(context);
            }
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // FLAG_NOT_TOUCH_MODAL passes touches outside the view to the windows behind it, and
            // FLAG_WATCH_OUTSIDE_TOUCH sends this view an ACTION_OUTSIDE event for them, which
            // onTouchEvent answers with dismiss.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // The 5 s auto-dismiss applies only on API 18 and below; newer versions rely on a
            // touch or the back key.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                guideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideView.dismiss();
                    }
                }, 5000);
            }
            guideView.setLayoutParams(layoutParams);
            try {
                // If addView throws, the error is dropped and reveal still runs on a view that is
                // in no window.
                guideView.windowManager.addView(guideView, layoutParams);
            } catch (Exception ignored) {
            }
            guideView.reveal();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            String reason = "Error creating permission guide: " + e.getMessage();
        }
    }

    private static WindowManager.LayoutParams getDefaultLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return layoutParams;
    }

    protected final void dismiss() {
        try {
            // removeView throws if the view is not attached, and that is ignored, so dismiss can
            // be called more than once, for example by both a touch and the 5 s timer.
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }
    }

    public void reveal() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on the key release only, so one back tap, press and release together, dismisses
        // once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch delivered to the view, inside or outside, dismisses it; returning false does
        // not claim the gesture.
        dismiss();
        return false;
    }

    /**
     * Read by DialogueGuideView.reveal to choose between a 0 ms and an 800 ms delay.
     */
    protected void setShowContentImmediately(boolean showContentImmediately) {
        this.showContentImmediately = showContentImmediately;
    }
}
