/*
 * Drives the Boost Plus result page. It binds the tick, optimal and freed-up views from the
 * inflated layout. On a transition start it fades and slides in the freed-up amount, and it
 * reveals the tick and its background by stepping their ClipDrawable levels on the shared handler.
 * Whether an express ad is available decides the ending: with an ad, the content is shown and the
 * tick group shrinks upward; without one, the tick just finishes revealing and
 * TransitionEndListener later fades in the action button. onContentViewCreated must run before any
 * animation method touches the views.
 */
package com.dorsaria.resultpage;

import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;

final class BoostPlusResultController extends ResultController {
    /**
     * Set only on the ad path of a transition start; TransitionEndListener treats a non-null value
     * as a sign that the ad flow owns the page, and so it skips showing the action button.
     */
    Runnable delayedShowRunnable;
    RelativeLayout tickLayout;
    BoostBgImageView tickBgView;
    ImageView tickView;
    TextView optimalText;
    TextView freedUpNumberText;
    /**
     * Drawables of tickView and tickBgView; their level, from 0 to 10000, sets how much of each
     * image is drawn.
     */
    ClipDrawable tickClip;
    ClipDrawable tickBgClip;
    private View descriptionTitleView;
    private TextView freedUpText;
    private View[] tickViews;
    private View[] freedUpViews;
    /**
     * Refreshed from ResultAdManager at each check point, so it reflects the ad count at the
     * latest check, not at page creation.
     */
    boolean shouldShowAd;
    View freedUpActionButton;
    /**
     * Per-frame level increments that grow as the reveal runs: each frame adds the step and then
     * raises it by 60 for the tick and 80 for the background, so the reveal speeds up.
     */
    int tickClipStep = 235;
    int tickBgClipStep = 200;
    /**
     * First-frame flags that make a reveal jump straight to a fixed starting level instead of
     * adding a step.
     */
    boolean firstBgFrame = true;
    boolean firstTickFrame = true;
    private int freedUpAmount;

    BoostPlusResultController(ResultPageActivity resultPageActivity, int displayStyle, int freedUpAmount, ContentType contentType) {
        this.freedUpAmount = freedUpAmount;
        super.init(resultPageActivity, displayStyle, contentType);
    }

    /**
     * Returns true when at least one express ad is cached, in which case this method takes over
     * the rest of the sequence; callers start the tick reveal themselves only on false. With
     * enterAnimation the ad layout waits 250 ms and the ad count is checked again, so if the ad is
     * gone by then the page falls back to the plain tick reveal.
     */
    private boolean startAdAwareAnimation(boolean enterAnimation) {
        boolean showAd = false;
        // 5: opened from the toolbar, 0: opened from the main view
        if (source == 5) {
            EventLogger.logEvent("Flashlight_BoostDone_Ad_Should_Shown_FromToolbar");
        } else if (source == 0) {
            EventLogger.logEvent("Flashlight_BoostDone_Ad_Should_Shown_FromMainview");
        }
        shouldShowAd = ResultAdManager.getInstance().getExpressAdCount() > 0;
        if (shouldShowAd) {
            showAd = true;
            if (enterAnimation) {
                delayedShowRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        BoostPlusResultController.this.showOptimalText();
                        // Re-read because the ad may have been consumed during the 250 ms delay.
                        shouldShowAd = ResultAdManager.getInstance().getExpressAdCount() > 0;
                        if (shouldShowAd) {
                            showContent();
                            animateContentIn();
                            shrinkLayout();
                            return;
                        }
                        startCountUpAnimations();
                    }
                };
                handler.postDelayed(delayedShowRunnable, 250L);
            } else {
                showOptimalText();
                showContent();
                animateContentIn();
                shrinkLayout();
            }
        }
        return showAd;
    }

    /**
     * Starts the tick reveal and, over 300 ms, shrinks the tick group to 75 percent and lifts it
     * 48 dp to make room for the content; the freed-up texts become INVISIBLE, which keeps their
     * space in the layout.
     */
    private void shrinkLayout() {
        startCountUpAnimations();
        tickLayout.animate().scaleX(0.75f).scaleY(0.75f).translationY(-PanelUtils.dpToPx(48.0f)).setDuration(300).start();
        freedUpNumberText.setVisibility(View.INVISIBLE);
        freedUpText.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs two self-reposting runnables on the handler every 22 ms: the tick from time 0 and its
     * background from 300 ms. Each frame raises a ClipDrawable level and sets the view alpha to
     * level/10000.
     */
    private void startCountUpAnimations() {
        firstBgFrame = true;
        // Reveals the tick by raising its clip level frame by frame
        Runnable tickFade = new Runnable() {
            @Override
            public final void run() {
                tickLayout.setVisibility(View.VISIBLE);
                // With the initial step of 235, the first frame is forced to 100, the second gives
                // 100 + 295 = 395, the third 395 + 355 = 750, and so on.
                int nextClip = tickClip.getLevel() + tickClipStep;
                tickClipStep += 60;
                if (firstTickFrame) {
                    nextClip = 100;
                }
                firstTickFrame = false;
                // The check uses the level from before this frame's update; once that level
                // reaches 9500, the level snaps to 10000 and the runnable stops reposting itself.
                if (tickClip.getLevel() < 9500) {
                    handler.postDelayed(this, 22L);
                } else {
                    nextClip = 10000;
                }
                tickClip.setLevel(nextClip);
                tickView.setAlpha(nextClip / 10000.0f);
            }
        };
        // Reveals the tick background the same way and fades in the optimal text on the first frame
        Runnable bgFade = new Runnable() {
            @Override
            public final void run() {
                tickLayout.setVisibility(View.VISIBLE);
                int nextClip = tickBgClip.getLevel() + tickBgClipStep;
                tickBgClipStep += 80;
                if (firstBgFrame) {
                    Animation optimalFadeIn = AnimationHelper.createFadeAnimation(900L, 0L);
                    AnimationHelper.startAnimations(optimalText, optimalFadeIn);
                    // The background starts at 1000, a tenth visible, while the tick starts at
                    // 100.
                    nextClip = 1000;
                }
                firstBgFrame = false;
                // Stops at 9000 rather than the tick's 9500, again snapping to the full level.
                if (tickBgClip.getLevel() < 9000) {
                    handler.postDelayed(this, 22L);
                } else {
                    nextClip = 10000;
                }
                tickBgClip.setLevel(nextClip);
                tickBgView.setAlpha(nextClip / 10000.0f);
            }
        };
        handler.postDelayed(tickFade, 0);
        handler.postDelayed(bgFade, 300);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.result_page_boost_plus_transition;
    }

    @Override
    protected final void onContentViewCreated(View resultPageContentView) {
        descriptionTitleView = PanelUtils.findChildView(resultPageContentView, R.id.description_title_tag_tv);
        tickLayout = (RelativeLayout) PanelUtils.findChildView(resultPageContentView, R.id.tick_rl);
        tickBgView = (BoostBgImageView) PanelUtils.findChildView(resultPageContentView, R.id.tick_bg);
        tickView = (ImageView) PanelUtils.findChildView(resultPageContentView, R.id.tick_iv);
        optimalText = (TextView) PanelUtils.findChildView(resultPageContentView, R.id.optimal_tv);
        freedUpNumberText = (TextView) PanelUtils.findChildView(resultPageContentView, R.id.freed_up_number_tv);
        freedUpText = (TextView) PanelUtils.findChildView(resultPageContentView, R.id.freed_up_tv);
        freedUpActionButton = PanelUtils.findChildView(resultPageContentView, R.id.freed_up_action_btn);
        tickViews = new View[] {tickBgView, tickView};
        freedUpViews = new View[] {freedUpNumberText, freedUpText};
        // Both drawables must be ClipDrawables in the layout or these casts throw.
        tickClip = (ClipDrawable) tickView.getDrawable();
        tickBgClip = (ClipDrawable) tickBgView.getDrawable();
    }

    @Override
    protected final void playEnterAnimation() {
        // Entry point when no transition runs; on the ad path the content shows at once instead of
        // after the 250 ms delay.
        if (!startAdAwareAnimation(false)) {
            startCountUpAnimations();
        }
    }

    @Override
    protected final boolean onStartTransitionAnimation(View view) {
        new StringBuilder("BoostPlusResultController onStartTransitionAnimation mTransitionView = ").append(view);
        // The text is the amount followed directly by the megabyte_abbr string, with no space
        // between them.
        freedUpNumberText.setText(freedUpAmount + getContext().getString(R.string.megabyte_abbr));
        // Offsets are scaled from a 1920px reference height
        float translationFactor = (screenHeight * 156) / 1920;
        Animation numberFadeIn = AnimationHelper.createFadeAnimation(500, 700);
        Runnable showNumberRunnable = new ShowFreedUpNumberRunnable(this);
        // Makes the number visible after 700 ms, matching the second argument given to its fade.
        handler.postDelayed(showNumberRunnable, 700);
        // TransitionEndListener fires when this animation set ends and decides whether the action
        // button appears.
        AnimationHelper.startAnimationsWithListener(freedUpNumberText, new TransitionEndListener(this), numberFadeIn, AnimationHelper.createTranslateAnimation(translationFactor, new DecelerateInterpolator()));
        // Same scaling with 216, so the label below slides farther: 144 px on a 1280 px screen.
        float descriptionTranslationFactor = (screenHeight * 216) / 1920;
        AnimationHelper.startAnimations(freedUpText, AnimationHelper.createFadeAnimation(800, 700), AnimationHelper.createTranslateAnimation(descriptionTranslationFactor, new DecelerateInterpolator()));
        // When the transition is skipped, no tick reveal starts from here.
        if (!isTransitionSkipped() && !startAdAwareAnimation(true)) {
            startCountUpAnimations();
        }
        return true;
    }

    public final void showOptimalText() {
        optimalText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
    }
}
