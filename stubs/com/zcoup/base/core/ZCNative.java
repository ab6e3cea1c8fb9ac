// Stand-in for the CloudMobi (ZCoup) SDK (not served): an ad shown as one solid orange view.
package com.zcoup.base.core;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class ZCNative extends FrameLayout {
    boolean loaded;

    ZCNative(Context context, int heightDp) {
        super(context);
        setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
        setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
    }

    public boolean isLoaded() {
        return loaded;
    }
}
