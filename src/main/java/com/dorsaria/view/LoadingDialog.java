/*
 * A title-less loading dialog that the back key cannot cancel, so the caller must dismiss the
 * dialog it gets back from show().
 */
package com.dorsaria.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dorsaria.ledflashlight.panel.R;

/** A modal spinner with a "please wait" text. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        setCancelable(false);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
