/*
 * Guide overlay variant that always uses the dialogue type. The constructor sets guideType to
 * "Dialogue", inflates the tip dialog layout into itself and wires its button to dismiss the
 * window. reveal shows the view after 800 ms, or at once when showContentImmediately is set, and
 * fades the content in over 200 ms; any other type would fall back to the base reveal.
 */
package com.dorsaria.promote;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dorsaria.ledflashlight.panel.R;

public final class DialogueGuideView extends PermissionGuideView {
    private final String TYPE_NONE = "None";
    private final String TYPE_FINGER = "Finger";
    private final String TYPE_DIALOGUE = "Dialogue";
    private final String TYPE_PANEL = "Panel";

    /**
     * The initializer runs first and the constructor then replaces it with the dialogue type, so
     * showGuide's Panel and Finger checks do not match.
     */
    String guideType = TYPE_PANEL;

    public DialogueGuideView(Context context) {
        super(context);
        guideType = TYPE_DIALOGUE;
        switch (guideType) {
            case TYPE_DIALOGUE:
                View.inflate(context, R.layout.google_play_guide_tip_dialog, this);
                // dismiss removes this view from the shared WindowManager it was added to.
                findViewById(R.id.permission_guide_btn).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public final void reveal() {
        if (TextUtils.equals(guideType, TYPE_DIALOGUE)) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    View findViewById = findViewById(R.id.permission_guide_content);
                    if (findViewById != null) {
                        // The fade starts from fully transparent, so the content appears over 200
                        // ms after the view becomes visible.
                        findViewById.setAlpha(0);
                        findViewById.animate().alpha(1).setDuration(200).start();
                    }
                }
            }, showContentImmediately ? 0 : 800);
        } else {
            super.reveal();
        }
    }
}
