/*
 * AppCompatTextView with the three standard constructors and a setText override that forwards the
 * text and buffer type to the superclass unchanged, so it behaves exactly like its parent class.
 */
package com.selvivo.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DebuggableTextView extends AppCompatTextView {


    private static final CharSequence EMPTY_TEXT = null;

    public DebuggableTextView(Context context) {
        super(context);
    }

    public DebuggableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebuggableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
    	super.setText(text, type);
    }

}
