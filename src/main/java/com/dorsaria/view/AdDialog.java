/*
 * A title-less confirmation dialog with a close button and a turn-off button. Each click is
 * forwarded to the listener field that is set when the click happens.
 */
package com.dorsaria.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dorsaria.ledflashlight.panel.R;

/** Confirmation before analytics and advertising are turned off: a close and a turn-off button. */
public class AdDialog extends Dialog {
    /**
     * Both fields may be set after construction. When a field is null its click does nothing, and
     * the dialog does not dismiss itself.
     */
    public View.OnClickListener closeListener;
    public View.OnClickListener turnOffListener;

    public AdDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ad_dialog);
        findViewById(R.id.ad_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        findViewById(R.id.ad_dialog_turn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (turnOffListener != null) {
                    turnOffListener.onClick(v);
                }
            }
        });
    }
}
