package com.dorsaria.resultpage;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * The tick's background on the boost result page. Its image is always a ClipDrawable, which the
 * page reveals by raising the level.
 */
public class BoostBgImageView extends ImageView {
    public BoostBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null && !(drawable instanceof ClipDrawable)) {
            drawable = new ClipDrawable(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        super.setImageDrawable(drawable);
    }
}
