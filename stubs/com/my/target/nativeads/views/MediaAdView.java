// Stand-in for the myTarget SDK's media view of a native ad (not in the tree): an empty frame.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
    }
}
