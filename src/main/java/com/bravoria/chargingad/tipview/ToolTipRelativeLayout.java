package com.bravoria.chargingad.tipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The container that ToolTipViews are placed in; they need its RelativeLayout.LayoutParams. */
public class ToolTipRelativeLayout extends RelativeLayout {
    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
