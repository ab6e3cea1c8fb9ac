/*
 * RelativeLayout that caps its height at its width divided by the aspectRatio attribute.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selvivo.ViewResources.TypefaceAttrs;

public class FixedRatioLayout extends RelativeLayout {

    private float aspectRatio;

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, TypefaceAttrs.FixedRatioLayout);
        aspectRatio = array.getFloat(TypefaceAttrs.FixedRatioLayout_aspectRatio, -1F);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A missing attribute reads as -1, so any ratio that is not positive leaves measuring as
        // normal. Example: width 300 and ratio 1.5 give an AT_MOST height limit of ceil(200) =
        // 200, and shorter content can end up smaller.
        if (aspectRatio > 0) {
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil(width / aspectRatio),
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
