/*
 * A WebView with JavaScript, DOM storage and app cache enabled and file and content access turned
 * off. It records whether the user tapped it and reports orientation and visibility changes to a
 * single VisibilityListener. Its touch listener feeds down events, and move events inside the
 * bounds, to a GestureDetector. Every up event counts as a tap that sets clicked, which the owner
 * resets through setClicked. onMeasure and onVisibilityChanged compare against cached state, so
 * the listener hears only actual changes.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class ContentWebView extends WebView {
    /**
     * Set true on each finger lift and never cleared by the touch handling itself.
     */
    boolean clicked;
    /**
     * Seeded from the initial visibility, so the first callback fires only on a real change.
     */
    boolean visible;
    /**
     * Starts at 0, which matches neither 1 nor 2, so the first measure always notifies a listener
     * that is already set.
     */
    private int orientation;
    private VisibilityListener listener;

    @SuppressLint({ "SetJavaScriptEnabled" })
    public ContentWebView(final Context context) {
        super(context);
        this.visible = (this.getVisibility() == View.VISIBLE);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAppCacheEnabled(true);
        // The app cache is stored in the app's cache directory.
        this.getSettings().setAppCachePath(this.getContext().getCacheDir().getAbsolutePath());
        this.getSettings().setAllowFileAccess(false);
        this.getSettings().setAllowContentAccess(false);
        // These two settings exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 16) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        final TouchDetector detector = new TouchDetector(this.getContext(), this);
        detector.listener = new TouchDetector.TapListener() {
            @Override
            public final void onTap() {
                ContentWebView.this.clicked = true;
            }
        };
        this.setOnTouchListener(new OnTouchListener() {
            @SuppressLint({ "ClickableViewAccessibility" })
            @Override
            public final boolean onTouch(final View view, final MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Action 0 is ACTION_DOWN, which starts a gesture in the detector.
                    case 0: {
                        detector.onTouchEvent(motionEvent);
                        break;
                    }
                    // Action 1 is ACTION_UP. Any lift counts as a tap, even after a drag, because
                    // the detector's own gesture result is never consulted.
                    case 1: {
                        if (detector.listener != null) {
                            detector.listener.onTap();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Action 2 is ACTION_MOVE; moves outside the view's bounds are not passed
                        // to the detector.
                        if (TouchDetector.isInside(motionEvent, detector.view)) {
                            detector.onTouchEvent(motionEvent);
                            break;
                        }
                        break;
                    }
                }
                // Returning false leaves the event to the WebView's own handling, so scrolling and
                // page input keep working.
                return false;
            }
        });
    }

    /**
     * With stopLoading set, the current load is halted and an empty URL is loaded before the
     * WebView is paused.
     */
    public final void pauseContent(final boolean stopLoading) {
        if (stopLoading) {
            this.stopLoading();
            this.loadUrl("");
        }
        this.onPause();
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = MeasureSpec.getSize(widthMeasureSpec);
        final int size2 = MeasureSpec.getSize(heightMeasureSpec);
        // 2 for landscape, 1 for portrait
        int orientation = 1;
        // Example: 1080 by 1920 gives 0.56, portrait, and 1920 by 1080 gives 1.78, landscape. A
        // square counts as portrait. A height of 0 makes the ratio infinite (landscape), while 0
        // by 0 gives NaN (portrait).
        if ((float) size / size2 > 1.0f) {
            orientation = 2;
        }
        if (orientation != this.orientation) {
            this.orientation = orientation;
            if (this.listener != null) {
                this.listener.onOrientationChanged();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onVisibilityChanged(final View view, final int visibility) {
        super.onVisibilityChanged(view, visibility);
        final boolean visible = visibility == View.VISIBLE;
        if (visible != this.visible) {
            this.visible = visible;
            if (this.listener != null) {
                this.listener.onVisibilityChanged(this.visible);
            }
        }
    }

    public final void setClicked(final boolean clicked) {
        this.clicked = clicked;
    }

    public final void setVisibilityChangedListener(final VisibilityListener listener) {
        this.listener = listener;
    }

    private static final class TouchDetector extends GestureDetector {

        /**
         * View whose bounds decide which move events reach the detector.
         */
        final View view;
        TapListener listener;

        public TouchDetector(final Context context, final View view) {
            this(context, view, new SimpleOnGestureListener());
        }

        private TouchDetector(final Context context, final View view, final SimpleOnGestureListener simpleOnGestureListener) {
            super(context, simpleOnGestureListener);
            this.view = view;
            // Long press is off, so holding a finger down fires no long-press gesture.
            this.setIsLongpressEnabled(false);
        }

        /**
         * Event coordinates are relative to the view, so the test covers 0 to width and 0 to
         * height, edges included.
         */
        static boolean isInside(final MotionEvent motionEvent, final View view) {
            if (motionEvent == null || view == null) {
                return false;
            }
            final float x = motionEvent.getX();
            final float y = motionEvent.getY();
            return x >= 0.0f && x <= view.getWidth() && y >= 0.0f && y <= view.getHeight();
        }

        public interface TapListener {
            void onTap();
        }
    }

    public interface VisibilityListener {
        void onOrientationChanged();

        void onVisibilityChanged(boolean visible);
    }
}
