/*
 * Provides static, stateless helpers that read from the given Context: a short toast with centred
 * message text, the app's display label, and the app's icon from the PackageManager.
 */
package com.norreren.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class AppUtils {

    // Un toast centrado con text.
    static Toast createCenteredToast(Context context, int messageResId) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(context, messageResId, 0);
        View toastView = toast.getView();
        // getView can return null for plain text toasts on newer Android releases, so centring is
        // skipped when there is no view or no message TextView.
        TextView textView = toastView == null ? null : (TextView) toastView.findViewById(android.R.id.message);
        if (textView != null) {
            // 17 is Gravity.CENTER, the combination of CENTER_VERTICAL (16) and CENTER_HORIZONTAL
            // (1).
            textView.setGravity(17);
        }
        return toast;
    }

    static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // labelRes is 0 when the manifest gives no string resource for the label.
        if (labelRes == 0) {
            // With no label at all, the package name stands for it, as the system shows it.
            return applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString() : applicationInfo.packageName;
        }
        return context.getString(labelRes);
    }

    static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

}
