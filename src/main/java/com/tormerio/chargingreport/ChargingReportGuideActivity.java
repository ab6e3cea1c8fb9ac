/*
 * Shows a bottom alert that slides up to offer the charging report. It slides away again by itself
 * after 6 s, on a tap outside it, or on a downward fling. Tapping the alert or its button logs the
 * click through ChargingReportManager, opens the current report through ChargingReportRouter, and
 * closes the guide. The alert's position is driven by translationY between 1000 (hidden) and 0
 * (shown). The shared animating flag keeps the three slide-out paths from starting a second
 * slide-out, and every close uses overridePendingTransition(0, 0) so no window animation plays.
 */
package com.tormerio.chargingreport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.chargingreport.utils.ChargingReportRouter;
import com.tormerio.chargingreport.utils.KeyguardUtils;
import com.dorsaria.charging.PanelUtils;

public class ChargingReportGuideActivity extends HSActivity {

    /**
     * The panel moved by every slide animation. It is set in onCreate before any handler or
     * listener can use it.
     */
    View alertContentView;

    /**
     * True while a slide-out runs. Every slide-out path checks it, so only one runs at a time.
     */
    boolean animating = false;

    /**
     * True while the slide-in runs; reset when it ends.
     */
    boolean guideVisible = false;

    /**
     * Downward travel in pixels, and speed in pixels per second, that a fling must exceed to
     * dismiss. With 0, any nonzero vertical speed passes.
     */
    int minFlingDistance = 20;
    int minFlingVelocity = 0;

    @SuppressLint("HandlerLeak")
    private Handler autoDismissHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Skipped when a user-started slide-out is already running.
                    if (animating) {
                        return;
                    }
                    animating = true;
                    ValueAnimator unpopGuideAnimator = ValueAnimator.ofFloat(0, 1.0f);
                    unpopGuideAnimator.setDuration(600L);
                    unpopGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (float) valueAnimator.getAnimatedValue();
                            // A value from 0 to 1 maps to 0 to 1000 px, moving the panel down out
                            // of view over 600 ms.
                            alertContentView.setTranslationY(value * 1000f);
                        }
                    });
                    unpopGuideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(final Animator animation) {
                            super.onAnimationEnd(animation);
                            animating = false;
                            // Finishes only after the panel is off screen.
                            ChargingReportGuideActivity.this.finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    unpopGuideAnimator.start();
                    break;
                default:
                    break;
            }
        }
    };

    final void dismiss() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Applies to every finish call, including those inside the animators, so no close
        // animation plays.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_report_guide);
        overridePendingTransition(0, 0);

        // Bottom padding equal to the navigation bar height keeps the alert above that bar.
        findViewById(R.id.root_view).setPadding(0, 0, 0, PanelUtils.getNavigationBarHeight(this));

        alertContentView = findViewById(R.id.alert_content);
        // The panel starts hidden below the screen; the slide-in further down moves it up.
        alertContentView.setTranslationY(1000f);
        // Right-to-left layouts get a mirrored background.
        if (KeyguardUtils.isRtl()) {
            alertContentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.charging_report_guide_alert_bg_rtl));
        }

        findViewById(R.id.alert_content_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargingReportManager.InstanceHolder.getInstance().logEvent("ChargeReport_Guide_Clicked", true);
                ChargingReportManager.InstanceHolder.getInstance().logEvent("ChargeReport_Charging_Shown", true, "From", "Guide");
                // Hands off to the report screen and closes at once, without the slide-out.
                ChargingReportRouter.open(ChargingReportManager.InstanceHolder.getInstance().getCurrentReport());
                dismiss();
            }
        });

        // A tap on the area around the alert dismisses it with the same slide-out the timer uses.
        findViewById(R.id.alert_empty_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (animating) {
                    return;
                }
                animating = true;
                ValueAnimator unpopGuideAnimator = ValueAnimator.ofFloat(0, 1.0f);
                unpopGuideAnimator.setDuration(600L);
                unpopGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        alertContentView.setTranslationY(value * 1000f);
                    }
                });
                unpopGuideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        animating = false;
                        ChargingReportGuideActivity.this.finish();
                        overridePendingTransition(0, 0);
                    }
                });
                unpopGuideAnimator.start();
            }
        });

        if (!guideVisible) {
            guideVisible = true;
            // An eased curve for the slide-in. The value runs from 1 to 0, so the panel rises from
            // 1000 px to 0 in 600 ms.
            Interpolator interpolator = PathInterpolatorCompat.create(0.26f, 1f, 0.48f, 1f);
            ValueAnimator popGuideAnimator = ValueAnimator.ofFloat(1.0f, 0f);
            popGuideAnimator.setDuration(600L);
            popGuideAnimator.setInterpolator(interpolator);
            popGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    alertContentView.setTranslationY(value * 1000f);
                }
            });
            popGuideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    guideVisible = false;
                }
            });
            alertContentView.setVisibility(View.VISIBLE);
            popGuideAnimator.start();

            final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
                @Override
                public final boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector go on to report taps and flings
                    // for this gesture.
                    return true;
                }

                @Override
                public final void onShowPress(MotionEvent e) {

                }

                @Override
                public final boolean onSingleTapUp(MotionEvent e) {
                    ChargingReportManager.InstanceHolder.getInstance().logEvent("ChargeReport_Guide_Clicked", true);
                    ChargingReportManager.InstanceHolder.getInstance().logEvent("ChargeReport_Charging_Shown", true, "From", "Guide");
                    ChargingReportRouter.open(ChargingReportManager.InstanceHolder.getInstance().getCurrentReport());
                    dismiss();
                    return true;
                }

                @Override
                public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only downward motion counts: e2 must be more than 20 px below e1. Example: a
                    // fling from y = 300 to y = 330 moves 30 px and dismisses the alert. An upward
                    // fling is ignored but still consumed.
                    if (e2.getY() - e1.getY() > minFlingDistance && Math.abs(velocityY) > minFlingVelocity) {
                        if (animating) {
                            return true;
                        }
                        animating = true;
                        ValueAnimator unpopGuideAnimator = ValueAnimator.ofFloat(0f, 1.0f);
                        unpopGuideAnimator.setDuration(600L);
                        unpopGuideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float value = (float) valueAnimator.getAnimatedValue();
                                alertContentView.setTranslationY(value * 1000f);
                            }
                        });
                        unpopGuideAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(final Animator animation) {
                                super.onAnimationEnd(animation);
                                animating = false;
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        });
                        unpopGuideAnimator.start();
                    }

                    return true;
                }

                @Override
                public final void onLongPress(MotionEvent e) {

                }
            });

            alertContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // The detector's answer decides whether the panel consumes the touch.
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Auto-dismiss after 6 s unless the activity is destroyed first.
            autoDismissHandler.sendEmptyMessageDelayed(100, 6000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoDismissHandler != null) {
            // Removes a pending auto-dismiss so it cannot animate a destroyed activity.
            autoDismissHandler.removeMessages(100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground closes the guide rather than keeping it for later.
        dismiss();
    }
}
