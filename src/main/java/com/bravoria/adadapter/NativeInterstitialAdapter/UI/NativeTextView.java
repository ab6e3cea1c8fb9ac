/*
 * TextView that, on its first draw, sets its line count to as many whole lines as fit in its
 * measured height. If fitting or drawing throws, it logs an analytics event instead of crashing.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormerio.app.analytics.HSAnalytics;

public class NativeTextView extends TextView {

    private boolean measured = false;

    public NativeTextView(Context context) {
        super(context);
    }

    public NativeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer division drops a partial line: a 100 px height with a 30 px line height gives 3
     * lines.
     */
    private int fitLines() {
        int lines = getMeasuredHeight() / getLineHeight();
        setLines(lines);
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays -1 in the logged event when fitting was already done on an earlier draw or when
        // fitLines itself threw.
        int lines = -1;
        try {
            // The flag limits line fitting to the first draw, even if the view is resized later.
            if (!measured) {
                lines = fitLines();
                measured = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            HSAnalytics.logEvent("HSInterstitial_Error", "TextViewDraw", String.valueOf(lines) + " : " + getText());
        }
    }
}
