/*
 * FrameLayout that clips its children to a rounded rectangle. onSizeChanged rebuilds the clip path
 * from the new size and the corner radii, and dispatchDraw applies that path before the children
 * draw. The radii are 30 px when no attributes are given and 10 px when attributes exist but omit
 * them.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selvivo.ViewResources.TypefaceAttrs;

public class RoundCornerContainer extends FrameLayout {


    private Path clipPath = new Path();

    private int radiusX = 30;
    private int radiusY = 30;

    public RoundCornerContainer(Context context, AttributeSet attr) {
        super(context, attr);
        if (attr != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, TypefaceAttrs.RoundCornerContainer, 0, 0);
            if (typedArray != null) {
                radiusX = typedArray.getDimensionPixelSize(TypefaceAttrs.RoundCornerContainer_radiusX, 10);
                radiusY = typedArray.getDimensionPixelSize(TypefaceAttrs.RoundCornerContainer_radiusY, 10);
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This depends on onSizeChanged having already built the path for the current size.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int currentRadiusX = this.radiusX;
        int currentRadiusY = this.radiusY;
        // Radii shrink to fit small views. A 40 px wide view with radiusX 30 uses 20, so opposite
        // arcs meet instead of overlapping.
        if (w < radiusX * 2) {
            currentRadiusX = w/2;
        }
        if (h < radiusY * 2) {
            currentRadiusY = h/2;
        }
        clipPath.reset();
        // The outline runs clockwise from the left edge: top-left arc, top edge, top-right arc,
        // right edge, and so on round the view. Each arc sweeps 90 degrees inside a box twice the
        // radius.
        clipPath.moveTo(0, currentRadiusY);
        clipPath.arcTo(0, 0, currentRadiusX * 2, currentRadiusY * 2, 180, 90, false);
        clipPath.lineTo(w - currentRadiusX, 0);
        clipPath.arcTo(w - currentRadiusX * 2, 0, w, currentRadiusY * 2, 270, 90, false);
        clipPath.lineTo(w, h - currentRadiusY);
        clipPath.arcTo(w - currentRadiusX * 2, h - currentRadiusY * 2, w, h, 0, 90, false);
        clipPath.lineTo(currentRadiusX, h);
        clipPath.arcTo(0, h - currentRadiusY * 2, currentRadiusX * 2, h, 90, 90, false);
        clipPath.lineTo(0, currentRadiusY);
        clipPath.offset(0, 0);
        invalidate();
    }
}
