/*
 * A TextView that fixes its line count on its first draw to as many whole lines as its measured
 * height can hold. If drawing throws, the error is logged to analytics with the line count and
 * text instead of crashing.
 */
package com.ralraria.ad.promptPage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;

public class PromptPageTextView extends TextView {

    /**
     * Set after the first fit, so later redraws keep the line count that was chosen then.
     */
    private boolean measured = false;

    public PromptPageTextView(Context context) {
        super(context);
    }

    public PromptPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptPageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int fitLinesToHeight() {
        // Integer division drops any partial line: a measured height of 300 px with a line height
        // of 48 px gives 6 lines.
        int lineCount = this.getMeasuredHeight() / this.getLineHeight();
        this.setLines(lineCount);
        return lineCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineCount = -1;
        try {
            // 用自定义 View 保证在 onDraw 之前调整TextView可以显示的行数
            if (!measured) {
                lineCount = fitLinesToHeight();
                measured = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            // lineCount is still -1 here if the throw came from a later draw rather than from the
            // first fit.
            Analytics.logEvent("HSInterstitial_Error", "TextViewDraw", lineCount + " : " + getText());
        }
    }

}
