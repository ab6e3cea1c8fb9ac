// Stand-in for the myTarget SDK's display helper (not in the tree): dp to pixels on this screen.
package com.my.target;

import android.content.Context;

public final class DisplayHelper {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
