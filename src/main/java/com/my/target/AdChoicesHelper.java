/*
 * Builds the AdChoices logo's click and layout handling from a logo resource reference. When that
 * reference is non-null, the constructor creates a listener that opens the reference's name as a
 * link, and a layout listener that pins the logo view into one corner of its host view. The layout
 * listener is an inner class and reads the outer instance's viewRef and position each time it
 * runs. Callers must set those two fields before the host is laid out, or the listener does
 * nothing.
 */
package com.my.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;

public final class AdChoicesHelper {

    /**
     * When this is null the constructor creates no listeners, so clickListener and layoutListener
     * both stay null and callers must check them before attaching.
     */
    public final ResourceRef data;
    public AdChoicesClickListener clickListener;
    public AdChoicesLayoutListener layoutListener;
    /**
     * Held weakly so the helper does not keep the logo view alive; once the view is collected,
     * layout changes are ignored.
     */
    public WeakReference<BannerImageView> viewRef;
    /**
     * Picks the corner for the logo: 1 is top-left, 2 bottom-right, 3 bottom-left, and 0 or any
     * other value top-right.
     */
    public int position;

    public AdChoicesHelper(ResourceRef logoRef) {
        data = logoRef;
        if (logoRef != null) {
            // The resource's name is the link that a click opens.
            clickListener = new AdChoicesClickListener(logoRef.name);
            layoutListener = new AdChoicesLayoutListener();
        }
    }

    public static final class AdChoicesClickListener implements View.OnClickListener {
        private final String url;

        AdChoicesClickListener(String url) {
            this.url = url;
        }

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            Context context = view.getContext();
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK or Android refuses the launch.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A failed launch, for example when no app can handle the link, is caught so that a
            // tap on the logo cannot crash the host app.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                new StringBuilder("Unable to open AdChoices link: ").append(e.getMessage());
            }
        }
    }

    public final class AdChoicesLayoutListener implements View.OnLayoutChangeListener {
        private AdChoicesLayoutListener() {
        }

        /**
         * Called when the layout bounds of a view changes due to layout processing.
         *
         * @param view   The view whose state has changed.
         * @param left   The new value of the view's left property.
         * @param top    The new value of the view's top property.
         * @param right  The new value of the view's right property.
         * @param bottom The new value of the view's bottom property.
         */
        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // viewRef and position are read on every layout pass, so values set after the listener
            // is attached still take effect on the next layout.
            BannerImageView adChoices = viewRef != null ? viewRef.get() : null;
            if (adChoices != null) {
                int w = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int aw = adChoices.getMeasuredWidth();
                int ah = adChoices.getMeasuredHeight();

                // Each case places a box of the logo's measured size inside the host's padding;
                // for example, with host width 300, logo width 40 and right padding 10, the
                // default case gives left 250 and right 290.
                switch (position) {
                    case 1: {
                        left = view.getPaddingLeft();
                        top = view.getPaddingTop();
                        right = view.getPaddingLeft() + aw;
                        bottom = view.getPaddingTop() + ah;
                        break;
                    }
                    case 2: {
                        left = w - aw - view.getPaddingRight();
                        top = h - view.getPaddingBottom() - ah;
                        right = w - view.getPaddingRight();
                        bottom = h - view.getPaddingBottom();
                        break;
                    }
                    case 3: {
                        left = view.getPaddingLeft();
                        top = h - view.getPaddingBottom() - ah;
                        right = view.getPaddingLeft() + aw;
                        bottom = h - view.getPaddingBottom();
                        break;
                    }
                    default: {
                        left = w - aw - view.getPaddingRight();
                        top = view.getPaddingTop();
                        right = w - view.getPaddingRight();
                        bottom = view.getPaddingTop() + ah;
                    }
                }
                // Lays the logo out directly with the computed bounds; this repeats on every
                // layout change of the host.
                adChoices.layout(left, top, right, bottom);
            }
        }
    }
}
