/*
 * Each onDraw paints a fill rectangle and then an outline over it. The constructor sets
 * targetLevel from ChargingManager's battery level and starts green. onDraw reads only the public
 * fields currentLevel, viewWidth and viewHeight, so whoever sets them has to call invalidate to
 * show the change, and nothing is drawn while they are 0.
 */
package com.tormerio.chargingreport.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormerio.charging.ChargingManager;
import com.tormerio.chargingreport.R;

/**
 * A battery outline filled from the bottom up to currentLevel percent; the report animates
 * currentLevel up to targetLevel, the live battery level. Red when overcharged.
 */
public class BatteryAnimationView extends View {
    public int viewWidth;
    public int viewHeight;
    public float targetLevel;
    public float currentLevel;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        targetLevel = ChargingManager.getInstance().batteryLevel;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setColor(getResources().getColor(R.color.charging_report_text));
        setIsOvercharged(false);
    }

    public void setIsOvercharged(boolean overcharged) {
        fillPaint.setColor(getResources().getColor(overcharged ? R.color.charging_report_battery_red
                : R.color.charging_report_battery_green));
        // Redraws so the new fill color shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With height 200 and level 40, the top is 200 - 80 = 120, so the lower 80 pixels are
        // filled; level 0 fills nothing and level 100 fills all of it.
        float fillTop = viewHeight - viewHeight * currentLevel / 100f;
        canvas.drawRect(0, fillTop, viewWidth, viewHeight, fillPaint);
        // The outline is drawn after the fill so it stays on top, and the inset of 2, half the
        // 4-pixel stroke, keeps the stroke inside the view.
        canvas.drawRect(2, 2, viewWidth - 2, viewHeight - 2, outlinePaint);
    }
}
