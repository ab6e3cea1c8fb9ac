/*
 * Chooses which content icon to show on the panel home page and builds its animated view.
 * updateIcon prefers one type per session and falls back to the other enabled type. On first use
 * it inflates the Lottie view into the icon container. It then points the view at that type's
 * assets, schedules playback and logs the impression. Later calls reuse the same view, replacing
 * only its click listener and animation, and hide it when no type is enabled.
 */
package com.dorsaria.content;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.tormerio.app.framework.SessionManager;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.ledflashlight.panel.R;

/**
 * Controls the behaviour and view of the Lottie icon on the panel home page.
 */
public final class LottieIconController {

    public Activity activity;

    public LottieAnimationView lottieView;

    /**
     * A type is available only when its feature flag in ContentConfig is on.
     */
    public static final class Availability {
        static boolean isAvailable(IconType iconType) {
            return iconType == IconType.QUIZ && ContentConfig.isQuizEnabled()
                || iconType == IconType.RATHER && ContentConfig.isRatherEnabled();
        }
    }

    public LottieIconController(Activity act) {
        activity = act;
    }

    /**
     * Runs only on API 16 and above; on older releases the icon is neither built nor changed.
     */
    public final void updateIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Alternate the preferred icon per session, falling back to any other enabled one
            int preferredIndex = SessionManager.getSessionId() % 2;
            // QUIZ and RATHER are declared in that order, so even session ids prefer QUIZ and odd
            // ones prefer RATHER. For example, session 7 gives index 1, which is RATHER.
            IconType iconType = IconType.values()[preferredIndex];
            if (!Availability.isAvailable(iconType)) {
                iconType = null;
                // Takes the first other available type, leaving null when no type is enabled.
                for (int i = 0; i < IconType.values().length; i++) {
                    IconType type = IconType.values()[i];
                    if (i != preferredIndex && Availability.isAvailable(type)) {
                        iconType = type;
                        break;
                    }
                }
            }
            if (iconType != null) {
                if (lottieView == null) {
                    ViewGroup iconContainer = (ViewGroup) activity.findViewById(R.id.lottie_icon_container);
                    try {
                        // Inflated without attaching so it can be added after the container is
                        // emptied; an inflation failure leaves lottieView null.
                        lottieView = (LottieAnimationView) activity.getLayoutInflater().inflate(R.layout.lottie_item, iconContainer, false);
                    } catch (Exception e) {
                    }
                    if (lottieView != null) {
                        iconContainer.removeAllViews();
                        iconContainer.addView(lottieView);
                        // Press feedback: the icon shrinks to 80% on down and is restored on up or
                        // cancel, or as soon as a move leaves the view's bounds. Returning false
                        // lets the click listener still receive the touch.
                        lottieView.setOnTouchListener(new View.OnTouchListener() {
                            private boolean movedOutside;
                            private final Rect drawingRect = new Rect();

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        // Skips the restore when a move outside has already
                                        // restored the scale, then clears the flag for the next
                                        // press.
                                        if (!movedOutside) {
                                            v.animate().scaleX(1F).scaleY(1F).setDuration(100L).start();
                                        }
                                        movedOutside = false;
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        v.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100L).start();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // The local bounds are read once, on the first move, and
                                        // reused afterwards.
                                        if (drawingRect.isEmpty()) {
                                            v.getDrawingRect(drawingRect);
                                        }
                                        if (!drawingRect.contains((int) event.getX(), (int) event.getY())) {
                                            v.animate().scaleX(1F).scaleY(1F).setDuration(100L).start();
                                            movedOutside = true;
                                        }
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                }
                if (lottieView == null) {
                    // The icon view could not be inflated, so there is nothing to show.
                    return;
                }
                // Replaced on every call so that a click opens the type chosen now, not one chosen
                // by an earlier call.
                lottieView.setOnClickListener(new LottieIconClickListener(LottieIconController.this, iconType));
                // Asset paths come from the type's folder name, for example lottie/quiz/data.json.
                lottieView.setImageAssetsFolder("lottie/" + iconType.path + "/images/");
                lottieView.setAnimation("lottie/" + iconType.path + "/data.json");
                lottieView.postDelayed(LottiePlayer.create(lottieView), 600L);
                if (iconType == IconType.QUIZ) {
                    EventLogger.logEvent("Flashlight_Quiz_Icon_Show");
                } else if (iconType == IconType.RATHER) {
                    EventLogger.logEvent("Flashlight_Rather_Icon_Show");
                }
            }
            if (lottieView != null) {
                lottieView.setVisibility(iconType != null ? View.VISIBLE : View.GONE);
            }
        }
    }
}
