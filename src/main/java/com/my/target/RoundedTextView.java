/*
 * Draws a TextView over a GradientDrawable that serves as its background and optional rounded
 * border, and widens the measured width by two insets of 2dp. The drawable starts with a
 * zero-width stroke and color 0, so nothing shows until setBackgroundColor or setBorder changes
 * it. Both methods redraw through invalidate.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RoundedTextView extends TextView {
    private final GradientDrawable borderDrawable;
    private final int inset;

    public RoundedTextView(Context context) {
        this(context, null);
    }

    public RoundedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderDrawable = new GradientDrawable();
        borderDrawable.setStroke(0, -13421773);
        borderDrawable.setColor(0);
        // 2dp converted to pixels: at a density of 2.0 the inset is 4px, so the measured width
        // grows by 8px.
        inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
    }

    public final void setBorder(int color, int radius) {
        borderDrawable.setStroke(1, color);
        borderDrawable.setCornerRadius(radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable's left edge sits one inset left of the left padding, its top follows the
        // top padding, and it runs to the full width and height.
        borderDrawable.setBounds(getPaddingLeft() - inset, getPaddingTop(), getWidth(), getHeight());
        borderDrawable.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth() + (inset * 2), getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        borderDrawable.setColor(color);
        invalidate();
    }
}
