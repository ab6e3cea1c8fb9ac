/*
 * Shows an untitled dialog with a transparent background that fills the window, and hands its
 * empty FrameLayout to a Callback that supplies the content. The same callback hears every window
 * focus change. It also hears each call to dismiss, after the framework has dismissed the dialog.
 */
package com.my.target;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

public final class AdDialog extends Dialog {

    private final Callback callback;

    private AdDialog(final Callback callback, final Context context) {
        super(context);
        this.callback = callback;
    }

    public static AdDialog create(final Callback callback, final Context context) {
        return new AdDialog(callback, context);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView,
        // because the framework rejects feature requests once content has been added.
        this.requestWindowFeature(1);
        final FrameLayout frameLayout = new FrameLayout(this.getContext());
        this.setContentView(frameLayout);
        final Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // -1 is MATCH_PARENT for both dimensions, so the window covers the screen instead of
            // wrapping the container.
            window.setLayout(-1, -1);
        }
        // The container is handed over before super.onCreate runs, so the callback can attach its
        // content while the dialog is still being created.
        this.callback.onContentReady(this, frameLayout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        this.callback.onFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        this.callback.onClosed();
    }

    public interface Callback {

        void onFocusChanged(boolean hasFocus);

        void onContentReady(AdDialog dialog, FrameLayout container);

        void onClosed();
    }
}
