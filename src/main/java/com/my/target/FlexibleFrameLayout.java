/*
 * Sizes a frame to a fixed banner size set through setSize. The height is always exact and the
 * width is at most the banner width. In flexible mode the width may grow up to the parent width,
 * capped by maxWidth when that is positive. Until both sizes are positive, the normal FrameLayout
 * measuring applies.
 */
package com.my.target;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class FlexibleFrameLayout extends FrameLayout {
    private int bannerWidth;
    private int bannerHeight;
    private boolean flexibleWidth;
    private int maxWidth;

    public FlexibleFrameLayout(Context context) {
        super(context);
    }

    public final void setSize(int width, int height) {
        bannerWidth = width;
        bannerHeight = height;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bannerWidth <= 0 || bannerHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // A banner at least as wide as the parent is never stretched; this also covers a width
        // spec whose size is 0.
        if (!flexibleWidth || bannerWidth >= parentWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(bannerWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
        } else {
            // For example, with a parent 1080 wide, a 320 by 50 banner, flexible mode and maxWidth
            // 728, the width is at most 728 and the height is exactly 50.
            int maxW = parentWidth;
            if (maxWidth > 0) {
                maxW = Math.min(parentWidth, maxWidth);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
        }
    }

    public final void setFlexibleWidth(boolean flexibleWidth) {
        this.flexibleWidth = flexibleWidth;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
