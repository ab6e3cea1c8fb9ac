/*
 * Base screen for content activities of the trivia-quiz and would-you-rather types, which
 * subclasses select through getType. onCreate sets the shared container layout and preloads the
 * "QuizWire" interstitial, whose placement is removed in onDestroy. A back press runs the exit
 * animation, and its end calls exitWithAd(true), which checks a config flag and may show the
 * interstitial before the activity finishes. Subclasses must assign containerView after
 * super.onCreate and before calling playEnterAnimation.
 */
package com.dorsaria.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.Reporter;
import com.dorsaria.ledflashlight.panel.R;

import net.vallara.ads.base.AcbInterstitialViewBase;
import net.vallara.ads.interstitialad.InterstitialManager;

import java.util.List;

public abstract class BaseContentActivity extends HSAppCompatActivity {
    /**
     * While this is null, both playEnterAnimation and playExitAnimation return without effect, and
     * the exit animation is the only path here that reaches exitWithAd.
     */
    protected View containerView;
    /**
     * Frame from the shared container layout; subclasses inflate their own content into it.
     */
    protected FrameLayout rootView;
    protected ImageView iconView;
    private View bgView;
    private LinearLayout titleDesLayout;

    /**
     * One animator drives scaleX and scaleY through the same values, so the view scales evenly;
     * for example (view, 160, 0.3f, 1.1f) grows it from 30% to 110% in 160 ms.
     */
    private static ObjectAnimator scaleAnimator(View view, int duration, float... values) {
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("scaleX", values),
                        PropertyValuesHolder.ofFloat("scaleY", values)});
        animator.setDuration((long) duration);
        return animator;
    }

    // Shows the "QuizWire" interstitial if one is loaded; the runnable runs once the ad is closed or fails
    private boolean showQuizAd(Runnable runnable) {
        final AcbInterstitialViewBase ad;
        // Only the first fetched ad is used; an empty list leaves ad null and falls through to the
        // no-ad report and preload below.
        List ads = InterstitialManager.getInstance().fetchAds("QuizWire");
        if (!ads.isEmpty()) {
            ad = (AcbInterstitialViewBase) ads.get(0);
        } else {
            ad = null;
        }
        if (ad != null) {
            // The listener is attached before show, so the display, close and failure callbacks
            // all reach this code.
            ad.listener = new AcbInterstitialViewBase.InterstitialAdListener() {
                @Override
                public final void onAdDisplayed() {
                    Reporter.report("QuizWire", true);
                }

                // Closed and failed both release the ad and preload "QuizWire" again before running the
                // runnable, so the exit path finishes after either one.
                @Override
                public final void onAdClosed() {
                    ad.destroy();
                    InterstitialManager.getInstance().preloadAd(1, "QuizWire");
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public final void onAdDisplayFailed() {
                    Reporter.report("QuizWire", false);
                    ad.destroy();
                    InterstitialManager.getInstance().preloadAd(1, "QuizWire");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            // Event names tell quiz from rather, and tell an exit show (runnable given) from a
            // showAdOnExit call (runnable null).
            if (getType() == ContentManager.ContentType.TRIVIA_QUIZ) {
                if (runnable != null) {
                    EventLogger.logEvent("Flashlight_Quiz_Wire_Show_When_Exit");
                } else {
                    EventLogger.logEvent("Flashlight_Quiz_Wire_Show");
                }
            } else if (runnable != null) {
                EventLogger.logEvent("Flashlight_Rather_Wire_Show_When_Exit");
            } else {
                EventLogger.logEvent("Flashlight_Rather_Wire_Show");
            }
            ad.show(this, "");
            // True tells the caller that the ad now owns what follows; any runnable runs later
            // from onAdClosed or onAdDisplayFailed.
            return true;
        }
        // With no loaded ad, the same report and preload still happen.
        Reporter.report("QuizWire", false);
        InterstitialManager.getInstance().preloadAd(1, "QuizWire");
        return false;
    }

    /**
     * Finishes at once when showAd is false or the config flag
     * Application/Content/<Rather|Quiz>/ShowAdWhenExit is false, which it is by default. Otherwise
     * it tries the interstitial with a runnable that finishes the activity on close or failure,
     * and finishes directly when no ad was loaded.
     */
    protected final void exitWithAd(boolean showAd) {
        String configName;
        if (showAd) {
            ContentManager.ContentType type = getType();
            switch (type) {
                case WOULD_YOU_RATHER:
                    configName = "Rather";
                    break;
                case TRIVIA_QUIZ:
                    configName = "Quiz";
                    break;
                default:
                    // Any type other than the two handled ones fails here instead of reading a
                    // config key.
                    throw new IllegalStateException("There is no this type: " + type);
            }
            if (com.tormerio.commons.config.ConfigManager.getBoolean(false, "Application", "Content", configName, "ShowAdWhenExit")) {
                if (getType() == ContentManager.ContentType.TRIVIA_QUIZ) {
                    EventLogger.logEvent("Flashlight_Quiz_Wire_Should_Show_When_Exit");
                } else {
                    EventLogger.logEvent("Flashlight_Rather_Wire_Should_Show_When_Exit");
                }
                // The runnable is this activity's finish, so with a loaded ad the activity stays
                // open until the ad is closed or fails to display.
                if (!showQuizAd(new Runnable() {
                    public final void run() {
                        BaseContentActivity.this.finish();
                    }
                })) {
                    finish();
                    return;
                }
                // Returning here keeps control from reaching the final finish() while the ad is
                // still on screen.
                return;
            }
        }
        finish();
    }

    protected abstract ContentManager.ContentType getType();

    /**
     * Timeline: the background fades in over 120 ms right away, and the set starts 80 ms later. In
     * the set, the title fades in and slides up from 150 dp over 320 ms. At 1040 ms the container
     * fades in while scaling 0.3 to 1.1 (160 ms), then 1.1 to 0.97 (160 ms), then 0.97 to 1.0 (240
     * ms), so the set ends at 1600 ms.
     */
    protected final void playEnterAnimation() {
        if (this.containerView != null) {
            ObjectAnimator bgFade = ObjectAnimator.ofFloat(this.bgView, "alpha", new float[]{0.0f, 1.0f});
            bgFade.setDuration(120);
            ObjectAnimator titleFade = ObjectAnimator.ofFloat(this.titleDesLayout, "alpha", new float[]{0.0f, 1.0f});
            titleFade.setDuration(320);
            ObjectAnimator titleSlide = ObjectAnimator.ofFloat(this.titleDesLayout, "translationY", new float[]{PanelUtils.dpToPx(150.0f), 0.0f});
            titleSlide.setDuration(320);
            titleSlide.setInterpolator(PathInterpolatorCompat.create(0.26f, 1.0f, 0.48f, 1.0f));
            ObjectAnimator scaleAnimator = scaleAnimator(this.containerView, 160, 0.3f, 1.1f);
            scaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1.0f));
            ObjectAnimator scaleAnimator2 = scaleAnimator(this.containerView, 160, 1.1f, 0.97f);
            scaleAnimator2.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1.0f));
            ObjectAnimator scaleAnimator3 = scaleAnimator(this.containerView, 240, 0.97f, 1.0f);
            scaleAnimator3.setInterpolator(PathInterpolatorCompat.create(0.37f, 0.9f, 0.68f, 0.99f));
            ObjectAnimator containerFade = ObjectAnimator.ofFloat(this.containerView, "alpha", new float[]{0.0f, 1.0f});
            containerFade.setDuration(200);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    // The title block is gone once the whole set ends, so it is visible only
                    // during the intro.
                    BaseContentActivity.this.titleDesLayout.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationStart(Animator animator) {
                    BaseContentActivity.this.titleDesLayout.setVisibility(View.VISIBLE);
                    BaseContentActivity.this.bgView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.play(titleFade).with(titleSlide);
            // after(1040) delays the container fade by 1040 ms from the set's start, and the first
            // scale step is tied to it, so the container pops in after the title has shown.
            animatorSet.play(containerFade).after(1040);
            animatorSet.play(containerFade).with(scaleAnimator);
            animatorSet.play(scaleAnimator).before(scaleAnimator2);
            animatorSet.play(scaleAnimator2).before(scaleAnimator3);
            bgFade.start();
            // The set starts 80 ms after the background fade has begun.
            com.selvivo.util.Threads.postOnMainThreadDelayed(AnimatorStarter.create(animatorSet), 80);
        }
    }

    /**
     * The container scales 1.0 to 1.1 in 160 ms, then shrinks 1.1 to 0.6 in 200 ms while it and
     * the background fade out over 120 ms. The whole exit takes 360 ms and then hands off to
     * exitWithAd(true).
     */
    public final void playExitAnimation() {
        if (this.containerView != null) {
            ObjectAnimator bgFade = ObjectAnimator.ofFloat(this.bgView, "alpha", new float[]{1.0f, 0.0f});
            bgFade.setDuration(120);
            ObjectAnimator scaleAnimator = scaleAnimator(this.containerView, 160, 1.0f, 1.1f);
            scaleAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8f, 0.69f, 1.0f));
            ObjectAnimator scaleAnimator2 = scaleAnimator(this.containerView, 200, 1.1f, 0.6f);
            scaleAnimator2.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1.0f));
            ObjectAnimator containerFade = ObjectAnimator.ofFloat(this.containerView, "alpha", new float[]{1.0f, 0.0f});
            containerFade.setDuration(120);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    BaseContentActivity.this.exitWithAd(true);
                }
            });
            // scaleAnimator2, containerFade and, through the next line, bgFade all start when the
            // first 160 ms scale ends.
            animatorSet.play(scaleAnimator2).after(scaleAnimator).with(containerFade);
            animatorSet.play(containerFade).with(bgFade);
            animatorSet.start();
        }
    }

    /**
     * Logs the should-show event and shows the interstitial with no follow-up runnable, so closing
     * the ad leaves the activity open; returns false when no ad was loaded.
     */
    public final boolean showAdOnExit() {
        if (getType() == ContentManager.ContentType.TRIVIA_QUIZ) {
            EventLogger.logEvent("Flashlight_Quiz_Wire_Should_Show");
        } else {
            EventLogger.logEvent("Flashlight_Rather_Wire_Should_Show");
        }
        return showQuizAd(null);
    }

    /**
     * Does not call super, so back only finishes through the exit animation and exitWithAd.
     */
    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_content_view_container);
        // The placement is registered for the activity's lifetime and preloaded now, so an ad may
        // be ready by exit; onDestroy removes the placement again.
        InterstitialManager.getInstance().setPlacements(new String[]{"QuizWire"});
        InterstitialManager.getInstance().preloadAd(1, "QuizWire");
        // These views come from the shared container layout; subclass content is inflated into
        // rootView after this method returns.
        this.rootView = (FrameLayout) findViewById(R.id.root_view);
        this.titleDesLayout = (LinearLayout) findViewById(R.id.title_des_layout);
        this.bgView = findViewById(R.id.bg_view);
        this.iconView = (ImageView) findViewById(R.id.icon_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialManager.getInstance().removePlacements("QuizWire");
    }
}
