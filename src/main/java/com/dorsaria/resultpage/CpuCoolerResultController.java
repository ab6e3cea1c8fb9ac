/*
 * Drives the CPU cooler result page. On a transition start it can write the current CPU
 * temperature into the label, and after 200 ms it plays the enter animation, which branches on
 * whether an express ad is available. Without an ad it runs a falling-snow animation and a
 * thermometer sequence; when that sequence ends, LabelRevealEndListener fades in the label and
 * then reveals and flashes the OK button. With an ad it shows the content and slides the label up
 * onto the anchor title. The small listener classes read and write this controller's
 * package-private views and arrays, so those must be bound in onContentViewCreated first.
 */
package com.dorsaria.resultpage;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvivo.util.BackgroundDrawables;
import com.selvivo.util.PrefsHelper;
import com.tormerio.app.framework.HSApplication;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.charging.UiUtils;
import com.dorsaria.cpucooler.CpuTemperatureManager;
import com.dorsaria.cpucooler.settings.TemperatureUnits;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.RevealFlashButton;

final class CpuCoolerResultController extends ResultController {
    /**
     * Per-flake timings in ms and alpha values, indexed 0 left, 1 middle and 2 right to match
     * snowViews. Each flake fades up to snowMaxAlphas until fadeInEndTimes, moves to snowEndAlphas
     * until fadeHoldEndTimes, then fades to zero by its snowFallDurations entry.
     */
    static final long[] fadeInEndTimes = new long[] {280, 320, 360};
    static final long[] fadeHoldEndTimes = new long[] {280, 320, 480};
    static final long[] snowFallDurations = new long[] {960, 1120, 1280};
    static final float[] snowMaxAlphas = new float[] {0.3f, 0.5f, 0.7f};
    static final float[] snowEndAlphas = new float[] {0.3f, 0.5f, 0.7f};
    /**
     * Each flake's rotation starts at its snowStartRotations value in degrees and gains its
     * snowRotationSpeeds value per full unit of its own fall progress.
     */
    static final float[] snowStartRotations = new float[] {40, 20, 0};
    static final float[] snowRotationSpeeds = new float[] {85, 64, 45};
    private TextView labelSizeDescribeText;
    private TextView anchorTitleText;
    private FrameLayout optimalLayout;
    View labelSizeContainer;
    View thermometerView;
    View thermometerMarkView;
    TextView labelTitleView;
    View[] snowViews;
    /**
     * Pixel Y positions, computed as fractions of availableHeight.
     */
    float[] snowStartYs;
    float[] snowEndYs;
    /**
     * Length of the shared snow animator, taken from the flake duration table.
     */
    long snowFallDuration;
    View guideInfoView;
    RevealFlashButton revealFlashButton;
    private TextView labelSizeText;
    /**
     * Screen height minus the navigation and status bar heights, computed once when the controller
     * is built.
     */
    private final int availableHeight =
            PanelUtils.getScreenHeight(HSApplication.getAppContext()) - PanelUtils.getNavigationBarHeight(HSApplication.getAppContext()) - UiUtils.getStatusBarHeight(HSApplication.getAppContext());
    /**
     * Read once at construction; when false, the plain title is used instead of the temperature
     * container.
     */
    private boolean shouldDisplayTemperature = PrefsHelper.get("CLEAN_PREFS").getBoolean("PREF_KEY_RESULT_SHOULD_DISPLAY_TEMPERATURE", false);

    CpuCoolerResultController(ResultPageActivity resultPageActivity, ContentType contentType) {
        super.init(resultPageActivity, 3, contentType);
    }

    /**
     * Shows the view at alpha 0 and animates it to 1 over 200 ms; alpha is set before VISIBLE so
     * the view is not drawn opaque before the animator starts.
     */
    private static void fadeInView(final View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200L);
        animator.addUpdateListener((ValueAnimator valueAnimator) -> view.setAlpha((float) valueAnimator.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.result_page_transition_cpu_cooler;
    }

    @Override
    protected final void onContentViewCreated(View resultPageContentView) {
        ((ResultPageActivity) getContext()).findViewById(R.id.bg_view)
                .setBackgroundColor(getContext().getResources().getColor(R.color.white));
        optimalLayout = (FrameLayout) resultPageContentView.findViewById(R.id.optimal_layout);
        labelSizeContainer = resultPageContentView.findViewById(R.id.label_title_size_container);
        labelSizeText = (TextView) resultPageContentView.findViewById(R.id.label_title_size);
        labelSizeDescribeText = (TextView) resultPageContentView.findViewById(R.id.label_title_size_describe);
        thermometerView = resultPageContentView.findViewById(R.id.label_thermometer);
        thermometerMarkView = resultPageContentView.findViewById(R.id.label_thermometer_mark);
        labelTitleView = (TextView) resultPageContentView.findViewById(R.id.label_title);
        anchorTitleText = (TextView) resultPageContentView.findViewById(R.id.anchor_title_tv);
        snowViews = new View[] {
                resultPageContentView.findViewById(R.id.left_falling_snow_view), resultPageContentView.findViewById(R.id.middle_falling_snow_view),
                resultPageContentView.findViewById(R.id.right_falling_snow_view)};
        // getFraction with availableHeight as the base turns each resource fraction into pixels;
        // for example, 10% with an availableHeight of 1800 gives 180 px.
        snowStartYs = new float[] {
                getContext().getResources().getFraction(R.fraction.cpu_result_left_falling_snow_start_y, availableHeight, 1),
                getContext().getResources().getFraction(R.fraction.cpu_result_middle_falling_snow_start_y, availableHeight, 1),
                getContext().getResources().getFraction(R.fraction.cpu_result_right_falling_snow_start_y, availableHeight, 1)};
        snowEndYs = new float[] {
                getContext().getResources().getFraction(R.fraction.cpu_result_left_falling_snow_end_y, availableHeight, 1),
                getContext().getResources().getFraction(R.fraction.cpu_result_middle_falling_snow_end_y, availableHeight, 1),
                getContext().getResources().getFraction(R.fraction.cpu_result_right_falling_snow_end_y, availableHeight, 1)};
        // Equals 1280 with the current table; index 0 is left out, but its 960 is shorter anyway,
        // so the animator covers every flake.
        snowFallDuration = Math.max(snowFallDurations[1], snowFallDurations[2]);
        guideInfoView = resultPageContentView.findViewById(R.id.label_title_guide_info);
        revealFlashButton = (RevealFlashButton) resultPageContentView.findViewById(R.id.page_button_ok);
        // Rounded blue background with a 3 dp corner radius; clicks end the activity through
        // FinishClickListener.
        Drawable drawable = BackgroundDrawables.createRoundedBackground(Color.parseColor("#2e8cf7"), PanelUtils.dpToPx(3.0f), true);
        revealFlashButton.setBackgroundDrawable(drawable);
        revealFlashButton.setOnClickListener(new FinishClickListener(this));
    }

    /**
     * Makes either the temperature container or the plain title visible, depending on
     * shouldDisplayTemperature; when animated it uses the 200 ms fade, otherwise it appears at
     * full alpha at once.
     */
    final void showLabel(boolean animated) {
        if (shouldDisplayTemperature) {
            if (animated) {
                fadeInView(labelSizeContainer);
            } else {
                labelSizeContainer.setAlpha(1.0f);
                labelSizeContainer.setVisibility(View.VISIBLE);
            }
        } else if (animated) {
            fadeInView(labelTitleView);
        } else {
            labelTitleView.setAlpha(1.0f);
            labelTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void playEnterAnimation() {
        // The ad count is read only here; neither branch below checks it again.
        boolean hasAd = ResultAdManager.getInstance().getExpressAdCount() > 0;
        EventLogger.logEvent("Flashlight_CPUDone_Ad_Should_Shown");
        if (!hasAd) {
            // No-ad path: dark page color, snow starting 700 ms after this call, and in parallel
            // the thermometer pops in before its mark slides.
            setPageColor(Color.parseColor("#1d1d1d"));
            ValueAnimator snowFallAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            snowFallAnimator.addUpdateListener(new SnowFallUpdateListener(this));
            snowFallAnimator.addListener(new SnowViewsStartListener(this));
            snowFallAnimator.setDuration(snowFallDuration);
            snowFallAnimator.setStartDelay(700);
            snowFallAnimator.start();
            LabelRevealEndListener labelRevealEndListener = new LabelRevealEndListener(this);
            // The thermometer starts collapsed and transparent; ThermometerScaleUpdateListener
            // grows its scale and alpha together to 1 over 360 ms.
            thermometerView.setScaleX(0);
            thermometerView.setScaleY(0);
            thermometerView.setAlpha(0f);
            thermometerView.setVisibility(View.VISIBLE);
            ValueAnimator thermometerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            thermometerAnimator.setDuration(360L);
            thermometerAnimator.setInterpolator(interpolator);
            thermometerAnimator.addUpdateListener(new ThermometerScaleUpdateListener(this));
            float startY = thermometerMarkView.getTranslationY();
            // The mark moves from its current offset to 60 percent of its own height, for example
            // from 0 to 120 px for a 200 px tall mark; the height is read now, so the view must
            // already be laid out.
            float endY = thermometerMarkView.getHeight() * 0.6f;
            ValueAnimator thermometerMarkAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            // Linear and as long as the snow fall; the AnimatorSet below starts it only after the
            // 360 ms thermometer pop has finished.
            thermometerMarkAnimator.setDuration(snowFallDuration).setInterpolator(new LinearInterpolator());
            thermometerMarkAnimator.addUpdateListener(new ThermometerMarkUpdateListener(this, endY, startY));
            // When the mark stops, the label fades in and the button reveal follows.
            thermometerMarkAnimator.addListener(labelRevealEndListener);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(thermometerAnimator, thermometerMarkAnimator);
            animatorSet.start();
            return;
        }
        // Ad path: the label is shown at once, the content is brought in, and then the label
        // slides onto the anchor title.
        showLabel(false);
        super.showContent();
        super.animateContentIn();
        // Vertical centers of the title and of its anchor, used to move the title onto the anchor
        int[] result1 = new int[2];
        labelTitleView.getLocationInWindow(result1);
        int top1 = result1[1] + labelTitleView.getHeight() / 2;
        anchorTitleText.getLocationInWindow(result1);
        int top2 = result1[1] + anchorTitleText.getHeight() / 2;
        if (shouldDisplayTemperature) {
            // Also subtracts half of the container's top offset within its parent; for example, a
            // top of 40 px turns -600 into -620.
            float finalTranslationY =
                    top2 - top1 - 0.5f * labelSizeContainer.getTop();
            // Drives the container's translation from 0 to finalTranslationY through
            // LabelGroupTranslationUpdateListener.
            ValueAnimator descriptionAlphaAnimator =
                    ValueAnimator.ofFloat(0.0f, 1.0f);
            descriptionAlphaAnimator
                    .setDuration(360L)
                    .setInterpolator(interpolator);
            descriptionAlphaAnimator
                    .addUpdateListener(new LabelGroupTranslationUpdateListener(
                            this, finalTranslationY));
            descriptionAlphaAnimator.start();
            labelSizeContainer.setVisibility(View.VISIBLE);
            labelSizeText.setTextColor(
                    getContext().getResources().getColor(R.color.white));
            labelSizeDescribeText.setTextColor(
                    getContext().getResources().getColor(R.color.white));
            labelTitleView.setVisibility(View.GONE);
            // The guide info is placed without animation at the label's final offset plus the
            // result_page_guide_tip_translation_top dimension.
            guideInfoView.setTranslationY(finalTranslationY +
                    activity.getResources().getDimensionPixelSize(R.dimen.result_page_guide_tip_translation_top));
        } else {
            // Example: a title center at 900 px and an anchor center at 300 px give -600, so the
            // title rises 600 px over 360 ms.
            float finalTranslationY = top2 - top1;
            ValueAnimator descriptionAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            descriptionAlphaAnimator.setDuration(360L).setInterpolator(interpolator);
            descriptionAlphaAnimator.addUpdateListener(new TitleTranslationUpdateListener(this, finalTranslationY));
            descriptionAlphaAnimator.start();
            labelTitleView.setVisibility(View.VISIBLE);
            labelTitleView.setTextColor(getContext().getResources().getColor(R.color.white));
            labelSizeContainer.setVisibility(View.GONE);
            guideInfoView
                    .setTranslationY(finalTranslationY + activity.getResources().getDimensionPixelSize(R.dimen.result_page_guide_tip_translation_top));
        }
        // The thermometer is hidden but keeps its layout space, and the page background switches
        // to the cooler blue.
        thermometerView.setVisibility(View.INVISIBLE);
        ((ResultPageActivity) getContext()).findViewById(R.id.bg_view)
                .setBackgroundColor(getContext().getResources().getColor(R.color.cpu_cooler_primary_blue));
        // Only card content fades the guide info in, over 3200 ms.
        if (contentType == ContentType.CARD_VIEW) {
            final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setDuration((long) (1600 * 2));
            alphaAnimator.setInterpolator(interpolator);
            alphaAnimator.setStartDelay(0);
            alphaAnimator.addUpdateListener(new GuideInfoAlphaUpdateListener(this));
            alphaAnimator.start();
        }
    }

    @Override
    protected final boolean onStartTransitionAnimation(View view) {
        EventLogger.logEvent("CPU_Optimal_Show");
        if (shouldDisplayTemperature) {
            // The temperature is shown in Fahrenheit with one decimal in Fahrenheit countries,
            // otherwise as whole Celsius; String.format uses the default locale, so the decimal
            // separator can differ.
            int temperature = CpuTemperatureManager.getInstance().getCpuTemperatureCelsius();
            String tempString;
            if (TemperatureUnits.isFahrenheitCountry()) {
                tempString = String.format("%.1f", PanelUtils.celsiusToFahrenheit(temperature)) + "°F";
            } else {
                tempString = String.valueOf(temperature) + "°C";
            }
            labelSizeText.setText(tempString);
        }
        // A skipped transition shows the label statically, with no snow, thermometer or ad layout;
        // otherwise the enter animation starts after 200 ms.
        if (isTransitionSkipped()) {
            showLabel(false);
        } else {
            handler.postDelayed(this::playEnterAnimation, 200L);
        }
        return true;
    }

    /**
     * Called by FinishClickListener from the OK button.
     */
    final void finishActivity() {
        activity.finish();
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
    }

}
