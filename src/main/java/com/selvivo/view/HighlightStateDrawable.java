package com.selvivo.view;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * A {@link StateListDrawable} that wraps a single drawable and darkens it with a color filter
 * while it is in the pressed state.
 */
public final class HighlightStateDrawable extends StateListDrawable {

    private int highlightColor = Color.LTGRAY;  // color on drawing 'isPressed' states
    private boolean highlightEnabled = false;

    public HighlightStateDrawable(Drawable pressedDrawable) {
        // Added under the wildcard state, so this drawable is shown in every state, not only when
        // pressed.
        this.addState(StateSet.WILD_CARD, pressedDrawable);
    }

    @Override
    protected final boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        if (pressed) {
            if (highlightEnabled) {
                // Multiply 0 and add highlightColor turn every pixel's RGB into highlightColor.
                setColorFilter(new LightingColorFilter(0x000000, highlightColor));
            } else {
                int defaultHighlightColor = 0xFFCCCCCC;
                // Scales each RGB channel by 0xCC/0xFF, about 0.8, e.g. 255 becomes 204.
                setColorFilter(new LightingColorFilter(defaultHighlightColor, 0x000000));
            }
        } else {
            clearColorFilter();
        }
        return super.onStateChange(states);
    }
}
