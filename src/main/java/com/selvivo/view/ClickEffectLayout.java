/*
 * Draws a pressed highlight over the children of a RelativeLayout. After the children are drawn, a
 * pressed view paints either a supplied bitmap or a rounded rectangle filled from a color
 * resource. Each pressed-state change calls invalidate, so the overlay shows on press and clears
 * on release. The corner radius comes from the click_radius attribute or from setRoundCorner.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selvivo.ViewResources.ColorResources;
import com.selvivo.ViewResources.TypefaceAttrs;

public class ClickEffectLayout extends RelativeLayout {

    private BitmapDrawable effectBitmap = null;

    private Paint paint;

    private float roundCornerRadius = 0;

    /**
     * -1 means no color resource was set, and dispatchDraw then uses default_click_color; the
     * field holds a resource id, not a color value.
     */
    private int effectColor = -1;

    /**
     * These insets pull the highlight rectangle in from each edge. They start at 0 and nothing
     * here changes them, so the rectangle covers the whole view.
     */
    private int insetTop;
    private int insetBottom;
    private int insetRight;
    private int insetLeft;

    public ClickEffectLayout(Context context) {
        this(context, null);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, TypefaceAttrs.ClickEffectLayout);
        roundCornerRadius = typedArray.getDimensionPixelSize(TypefaceAttrs.ClickEffectLayout_click_radius, 0);
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the highlight lands on top of them.
        super.dispatchDraw(canvas);
        if (isPressed()) {
            if (effectBitmap != null) {
                // A bitmap wins over the color and is drawn unscaled at the top-left corner.
                canvas.drawBitmap(effectBitmap.getBitmap(), 0, 0, paint);
            } else {

                final int color;
                if (effectColor != -1) {
                    color = getResources().getColor(effectColor);
                } else {
                    color = getResources().getColor(ColorResources.default_click_color);
                }
                paint.setColor(color);
                canvas.drawRoundRect(new RectF(insetLeft, insetTop, getWidth() - insetRight, getHeight() - insetBottom),
                        roundCornerRadius, roundCornerRadius, paint);
            }
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The redraw makes dispatchDraw add or drop the overlay for the new pressed state.
        invalidate();
    }

    public void setEffectBitmap(BitmapDrawable bitmap) {
        effectBitmap = bitmap;
    }

    /**
     * Takes a color resource id. No redraw is requested, so the change appears on the next draw.
     */
    public void setEffectColor(int colorResId) {
        effectColor = colorResId;
    }

    public void setRoundCorner(float corner) {
        roundCornerRadius = corner;
    }
}
