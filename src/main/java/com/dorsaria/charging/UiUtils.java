/*
 * Styles activity windows and toolbars. It measures the status bar, colors the status and
 * navigation bars by API level, and replaces a toolbar's title with a styled TextView. The methods
 * are independent and act directly on the given activity's window or views, so setToolbarTitle
 * needs the content view already set.
 */
package com.dorsaria.charging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.HSApplication;
import com.dorsaria.resultpage.InsettableFrameLayout;

public class UiUtils {

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            // Reads the platform's own status_bar_height dimension. An identifier of 0 means it
            // doesn't exist, and the method then returns 0, as it does for a null context.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static void applyStatusBarStyle(Activity activity) {
        // From Android M the status bar can take dark icons, so it is made white with the
        // light-status-bar flag. Below M, a black bar keeps the light icons readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status bar, dark status bar text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Drawing system bar backgrounds must be on and translucency off for
                // setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(ContextCompat.getColor(activity,
                    android.R.color.white));
            }
            View decor = activity.getWindow().getDecorView();
            // setSystemUiVisibility replaces the whole flag set, so any earlier visibility flags
            // on the decor view are dropped.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Dark status bar, light status bar text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reached only from Lollipop up to M; earlier versions leave the status bar
                // unchanged.
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Shortcut with no custom typeface, a white toolbar background and an up button.
     */
    public static void setToolbarTitle(AppCompatActivity activity, String title, int color) {
        setToolbarTitle(activity, title, null, color, Color.WHITE, true);
    }

    /**
     * Needs a Toolbar with id toolbar in the current layout. Each call adds a new TextView, so
     * calling it twice on the same toolbar leaves two titles.
     */
    public static void setToolbarTitle(AppCompatActivity activity, String title, Typeface typeface, int color, int backgroundColor, boolean withUpButton) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assert toolbar != null;

        // hide original text.
        toolbar.setTitle("");

        TextView textView = new TextView(activity);
        textView.setId(com.dorsaria.ledflashlight.panel.R.id.title_text);
        boolean noLeft;
        if (!withUpButton) {
            noLeft = true;
        } else {
            noLeft = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(com.dorsaria.ledflashlight.panel.R.style.ToolbarTextAppearance);
        } else {
            textView.setTextAppearance(HSApplication.getAppContext(), com.dorsaria.ledflashlight.panel.R.style.ToolbarTextAppearance);
        }
        // This white is overwritten by the color argument below.
        textView.setTextColor(Color.WHITE);
        // set text size to 20sp
        textView.setTextSize(20);
        Toolbar.LayoutParams textLp = new Toolbar.LayoutParams((byte) 0);
        PanelUtils.isRtlLayout();
        int rtlMargin;

        // Without an up button the text sits 20 dp from each edge, and with one it sits 16 dp; the
        // value is applied as horizontal padding.
        if (noLeft) {
            rtlMargin = PanelUtils.dpToPx(20f);
        } else {
            rtlMargin = PanelUtils.dpToPx(16f);
        }

        // set left and right margin
        textView.setPadding(rtlMargin, 0, rtlMargin, 0);

        textView.setLayoutParams(textLp);
        textView.setTextColor(color);
        textView.setText(title);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        toolbar.addView(textView);

        toolbar.setBackgroundColor(backgroundColor);
        // The toolbar must become the support action bar before getSupportActionBar can be used
        // below.
        activity.setSupportActionBar(toolbar);
        // setElevation exists only from Lollipop.
        if (PanelUtils.isLollipopOrLater) {
            toolbar.setElevation(activity.getResources().getDimensionPixelSize(com.dorsaria.ledflashlight.panel.R.dimen.app_bar_elevation));
        }

        // Without the up button, only the up arrow is turned off; show-home is left as it was.
        if (withUpButton) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        } else {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void adjustNavigationBar(Activity activity) {
        // Only Lollipop and later are handled; there the navigation bar is simply made black.
        if (PanelUtils.isLollipopOrLater) {
            if (PanelUtils.isLollipopOrLater) {
                activity.getWindow().setNavigationBarColor(Color.BLACK);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                View bg = activity.findViewById(com.dorsaria.ledflashlight.panel.R.id.navigation_bar_bg_v);
                if (bg != null) {
                    int navHeight = PanelUtils.getNavigationBarHeight(activity);
                    // With no navigation bar the background view is hidden. Otherwise it takes the
                    // bar's exact height, sits at the bottom, ignores insets and is painted black.
                    if (navHeight == 0) {
                        bg.setVisibility(View.GONE);
                    } else {
                        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.insetsMode = InsettableFrameLayout.LayoutParams.InsetsMode.IGNORE;
                        lp.height = navHeight;
                        bg.setLayoutParams(lp);
                        lp.gravity = Gravity.BOTTOM;
                        bg.setBackgroundColor(Color.BLACK);
                        bg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        if (PanelUtils.isLollipopOrLater) {
            Window window = activity.getWindow();
            // Adds layout flags so content extends under the status and navigation bars while the
            // insets stay stable; the OR keeps any existing flags.
            window.getAttributes().systemUiVisibility = window.getAttributes().systemUiVisibility
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The translucent flags are cleared and bar backgrounds enabled so that the
            // transparent color set next is what shows.
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
