/*
 * setInsets walks the current direct children on each call and replaces all four margins of each
 * margin-aware child with the insets; children added later get no insets until the next call.
 */
package com.dorsaria.resultpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps its children clear of the system bars' insets, except the children
 * whose layout params say IGNORE.
 */
public class InsettableFrameLayout extends FrameLayout implements InsetsAware {
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public enum InsetsMode {
            APPLY, IGNORE
        }

        /**
         * APPLY by default, so only a child explicitly marked IGNORE keeps its own margins.
         */
        public InsetsMode insetsMode = InsetsMode.APPLY;

        /**
         * Height is always WRAP_CONTENT; only the width is chosen.
         */
        public LayoutParams(int width) {
            super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Checked first, since an IGNORE child also has margin params and would otherwise be
            // changed below.
            if (lp instanceof LayoutParams && ((LayoutParams) lp).insetsMode == LayoutParams.InsetsMode.IGNORE) continue;
            if (lp instanceof MarginLayoutParams) {
                ((MarginLayoutParams) lp).setMargins(insets.left, insets.top, insets.right, insets.bottom);
                // Setting the params again requests a new layout pass with the new margins.
                child.setLayoutParams(lp);
            }
        }
    }
}
