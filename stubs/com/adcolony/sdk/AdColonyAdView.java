// Stand-in for the AdColony SDK (not served): a banner shown as one solid blue view.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
