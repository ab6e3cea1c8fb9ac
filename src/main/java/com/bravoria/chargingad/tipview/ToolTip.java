package com.bravoria.chargingad.tipview;

/** What a ToolTipView shows: its text and colours (0 keeps the layout's), and its mode (2 places it by translation). */
public class ToolTip {
    private CharSequence text;
    private int textColor;
    private int color;
    private int mode;

    public CharSequence getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }
}
