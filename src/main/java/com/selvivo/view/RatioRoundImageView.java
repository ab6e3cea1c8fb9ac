/*
 * Rounded image view whose measured size follows a fixed ratio read from attributes. With base 0
 * the width is kept and the height is derived from it. With any other base the height is kept and
 * the width is derived.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.selvivo.ViewResources.TypefaceAttrs;

public class RatioRoundImageView extends RoundImageView {

    private float ratio = 0;
    private int ratioBase = 0;

    public RatioRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, TypefaceAttrs.RatioRoundAttr);
        ratioBase = typedArray.getInt(TypefaceAttrs.RatioRoundAttr_super_apps_base, 0);
        ratio = typedArray.getFloat(TypefaceAttrs.RatioRoundAttr_super_apps_ratio, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean ratioProcessed = false;
        final int base = ratioBase;
        final float ratio = this.ratio;
        // A ratio of 0 or less skips this step and lets the superclass measure; 0 is also the
        // default when the attribute is absent.
        if (ratio > 0) {
            ratioProcessed = true;
            if (base == 0) {
                // Example: width 400 and ratio 1.6 give a height of ceil(250) = 250.
                int currentHeight = (int) Math.ceil(width / ratio);
                this.setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
            } else {
                // Example: height 100 and ratio 1.5 give a width of 150. The spec size is used
                // whatever the parent's measure mode is.
                int currentWidth = (int) Math.ceil(height * ratio);
                this.setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        if (!ratioProcessed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
