/*
 * Text view that sets its text color from one of two color resources each time its pressed state
 * is dispatched: the select color while pressed and the normal color once released. Both colors
 * start from shared default resources.
 */
package com.selvivo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selvivo.ViewResources.ColorResources;

public class ClickEffectTypefacedTextView extends TypefacedTextView {

    /**
     * These are resource ids, resolved to actual colors through getResources on every
     * pressed-state change.
     */
    private final int defaultSelectColor = ColorResources.default_text_select_color;
    private final int defaultNormalColor = ColorResources.default_text_normal_color;
    private int selectColor = defaultSelectColor;
    private int normalColor = defaultNormalColor;
    private DispatchSetPressedListener pressedListener;


    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (pressed) {
            setTextColor(getResources().getColor(selectColor));
        } else {
            setTextColor(getResources().getColor(normalColor));
        }

    }

    public void setDispatchSetPressedListener(DispatchSetPressedListener listener) {
        this.pressedListener = listener;
    }

    public static interface DispatchSetPressedListener {

    }

}
