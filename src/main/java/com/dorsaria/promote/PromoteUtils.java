/*
 * Two stateless helpers: one builds a fresh map of a target's name and show count, the other opens
 * a URL with a view intent.
 */
package com.dorsaria.promote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorsaria.charging.IntentUtils;

import java.util.HashMap;
import java.util.Map;

/** Event parameters and link opening for the partner-app promotion. */
public final class PromoteUtils {
    private PromoteUtils() {
    }

    public static Map<String, String> buildEventParams(PromoteTarget target) {
        Map<String, String> params = new HashMap<>();
        params.put("App", target.name);
        // The count is stored as text, so 3 becomes "3".
        params.put("ShowCount", String.valueOf(target.getShowCount()));
        return params;
    }

    public static void openLinkUrl(Activity activity, String url) {
        // A null or empty URL does nothing, so no intent is built.
        if (!TextUtils.isEmpty(url)) {
            IntentUtils.startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
