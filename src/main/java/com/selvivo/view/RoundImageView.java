/*
 * ShapeImageView locked to the rounded-rectangle shape. The shape field is overwritten after the
 * superclass has read its attributes, so any shape attribute is ignored.
 */
package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView extends ShapeImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape = ShapeType.ROUND_RECT;
    }
}
