/*
 * Screen that shows one would-you-rather question, lets the user pick a side, then reveals how
 * past answers split. onCreate binds the views, wires the listeners and shows the first item from
 * ContentManager. showItem resets every reveal-related view for a new item. animateChoiceSelected
 * plays the reveal, enables the next button when it ends and posts ChoiceRevealRunnable at 520 ms.
 * WouldYouRatherRefresher feeds later items back through showItem, and a null item closes the
 * screen.
 */
package com.dorsaria.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.util.Threads;
import com.selvivo.view.TypefacedTextView;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;

public class WouldYouRatherActivity extends BaseContentActivity {

    TypefacedTextView desText;
    ImageView choice1Icon;
    ImageView choice2Icon;
    ContentManager contentManager;
    TextView choice1Text;
    TextView choice2Text;
    RaceLampNumTextView firstPercentText;
    RaceLampNumTextView secondPercentText;
    View firstBgView;
    View secondBgView;
    View firstMoveBgView;
    View secondMoveBgView;
    View firstDesText;
    View secondDesText;
    View firstMsgLayout;
    View secondMsgLayout;
    View orText;
    View percentageLayout;
    View nextButton;
    /**
     * 175 dp in pixels; showItem gives each choice bar half of it, so both bars start equal.
     */
    final int barWidth = PanelUtils.dpToPx(175f);

    /**
     * Translation of the second message layout as read in onCreate; showItem restores it for every
     * new item.
     */
    private float initialTranslationX;

    /**
     * Opens the screen only once content is loaded; otherwise it logs the attempt and opens
     * nothing.
     */
    public static void launch(Context c) {
        if (ContentManager.getInstance().ready) {
            c.startActivity(new Intent(c, WouldYouRatherActivity.class));
        } else {
            EventLogger.logEvent("Rather_Clicked_When_Data_Not_Ready");
        }
    }

    /**
     * The view's layout params must be RelativeLayout params or the cast throws. Setting them back
     * requests a new layout with the new width.
     */
    static void setViewWidth(View view, int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    final void showItem(WouldYouRatherItem item) {
        // Null means the manager had no item to give, so the screen closes.
        if (item == null) {
            finish();
        } else {
            choice1Text.setText(item.choiceADescription);
            choice2Text.setText(item.choiceBDescription);

            int countForACalculation;
            int countForBCalculation;
            // The real percentages go out as the first argument. The second argument comes from
            // counts clamped to 3:7 or 7:3 when one side is under 30% or over 70%. For example,
            // A=10 and B=90 give percentA 0.1, so the first text gets (10, 30) and the second (90,
            // 70), while A=40 and B=60 stay (40, 40) and (60, 60). If both counts are 0, percentA
            // is NaN, neither branch clamps, and every rounded value is 0.
            float percentA = (float) item.choiceACount / (item.choiceBCount + item.choiceACount);
            if (percentA < 0.3f) {
                countForACalculation = 3;
                countForBCalculation = 7;
            } else if (percentA > 0.7f) {
                countForACalculation = 7;
                countForBCalculation = 3;
            } else {
                countForACalculation = item.choiceACount;
                countForBCalculation = item.choiceBCount;
            }
            firstPercentText.setWeights(Math.round(100f * item.choiceACount / (item.choiceACount + item.choiceBCount)),
                                               Math.round(100f * countForACalculation / (countForACalculation + countForBCalculation)));
            secondPercentText.setWeights(Math.round(100f * item.choiceBCount / (item.choiceACount + item.choiceBCount)),
                                                Math.round(100f * countForBCalculation / (countForBCalculation + countForACalculation)));
            choice1Text.setClickable(true);
            choice1Text.setTextColor(Color.WHITE);
            choice2Text.setClickable(true);
            choice2Text.setTextColor(Color.WHITE);

            // Returns the reveal views to their pre-choice state. Icons and descriptions become
            // transparent, moving backgrounds go back to 52 dp wide and hidden, message layouts
            // become opaque, and the second message layout returns to its original translation.
            choice1Icon.setAlpha(0f);
            choice2Icon.setAlpha(0f);
            setViewWidth(firstMoveBgView, PanelUtils.dpToPx(52f));
            setViewWidth(secondMoveBgView, PanelUtils.dpToPx(52f));
            setViewWidth(firstBgView, barWidth / 2);
            setViewWidth(secondBgView, barWidth / 2);
            firstMsgLayout.setAlpha(1f);
            secondMsgLayout.setAlpha(1f);
            firstDesText.setAlpha(0f);
            secondDesText.setAlpha(0f);
            firstMoveBgView.setVisibility(View.GONE);
            secondMoveBgView.setVisibility(View.GONE);
            secondMsgLayout.setTranslationX(initialTranslationX);
            // This check runs after the index has already advanced, so it is false while the last
            // item is on screen; for example, with 5 items, showing index 4 hides the button.
            // INVISIBLE keeps the button's layout space.
            if (!contentManager.hasMoreContent(ContentManager.ContentType.WOULD_YOU_RATHER)) {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a parent attaches the layout to rootView.
        LayoutInflater.from(this).inflate(R.layout.activity_would_you_rather, rootView);
        EventLogger.logEvent("Flashlight_Rather_Opened");
        iconView.setImageResource(R.drawable.would_you_rather_guide_icon);
        contentManager = ContentManager.getInstance();
        containerView = findViewById(R.id.container_view);
        choice1Text = (TypefacedTextView) findViewById(R.id.would_you_rather_choice_1);
        choice2Text = (TypefacedTextView) findViewById(R.id.would_you_rather_choice_2);
        firstPercentText = (RaceLampNumTextView) findViewById(R.id.first_choose_percentage_text);
        secondPercentText = (RaceLampNumTextView) findViewById(R.id.second_choose_percentage_text);
        choice1Icon = (ImageView) findViewById(R.id.choice_1_icon_image);
        choice2Icon = (ImageView) findViewById(R.id.choice_2_icon_image);
        firstBgView = findViewById(R.id.first_bg_view);
        secondBgView = findViewById(R.id.second_bg_view);
        firstMoveBgView = findViewById(R.id.first_move_bg_view);
        secondMoveBgView = findViewById(R.id.second_move_bg_view);
        firstDesText = findViewById(R.id.first_des_text);
        secondDesText = findViewById(R.id.second_des_text);
        firstMsgLayout = findViewById(R.id.first_msg_layout);
        secondMsgLayout = findViewById(R.id.second_msg_layout);
        // Must be read before the first showItem call, which writes this translation back from the
        // field.
        initialTranslationX = secondMsgLayout.getTranslationX();
        int percentageBackgroundId;
        int secondpercentageBackgroundId;
        // Right-to-left layouts get mirrored bar backgrounds.
        if (PanelUtils.isRtlLayout()) {
            percentageBackgroundId = R.drawable.would_you_rather_first_percentage_bg_rtl_drawable;
            secondpercentageBackgroundId = R.drawable.would_you_rather_second_percentage_bg_rtl_drawable;
        } else {
            percentageBackgroundId = R.drawable.would_you_rather_first_percentage_bg_drawable;
            secondpercentageBackgroundId = R.drawable.would_you_rather_second_percentage_bg_drawable;
        }
        firstBgView.setBackgroundDrawable(getResources().getDrawable(percentageBackgroundId));
        secondBgView.setBackgroundDrawable(getResources().getDrawable(secondpercentageBackgroundId));
        orText = findViewById(R.id.or_text);
        percentageLayout = findViewById(R.id.percentage_layout);
        choice1Text.setClickable(true);
        choice2Text.setClickable(true);
        desText = (TypefacedTextView) findViewById(R.id.des_text);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new WouldYouRatherNextClickListener(this));
        // Stays unclickable until a choice's reveal animation finishes.
        nextButton.setClickable(false);
        choice1Text.setOnClickListener(new FirstOptionClickListener(this));
        choice2Text.setOnClickListener(new SecondOptionClickListener(this));
        View v = findViewById(R.id.close_btn);
        v.setOnClickListener(new ExitClickListener(this));
        findViewById(R.id.menu_btn).setVisibility(View.GONE);
        // Taking the first item advances the stored position; with no content, showItem finishes
        // the screen.
        showItem(contentManager.nextWouldYouRather());
        playEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventLogger.logEvent("Flashlight_Rather_Exit");
    }

    /**
     * Reveal sequence for a picked choice, 400 ms in all. For the first 120 ms the question and
     * "or" fade out while the chosen moving layout fades in. Over the next 280 ms the next button
     * and the percentage layout fade in, and the percentage layout also grows horizontally from 0
     * on a path curve. The next button becomes clickable when the set ends.
     */
    final void animateChoiceSelected(boolean firstChoose, View currentMoveRelativeLayout) {
        EventLogger.logEvent("DesktopTips_WouldYouRather_OptionButton_Click");
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(desText, "alpha", 1f, 0f);
        animator1.setDuration(120);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(currentMoveRelativeLayout, "alpha", 0f, 1f);
        animator2.setDuration(120);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(orText, "alpha", 1f, 0f);
        animator3.setDuration(120);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(nextButton, "alpha", 0f, 1f);
        animator5.setDuration(280);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(percentageLayout, "scaleX", 0f, 1f);
        animator6.setDuration(280);
        animator6.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8F, 0.74F, 1.0F));
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(percentageLayout, "alpha", 0f, 1f);
        animator4.setDuration(280);
        AnimatorSet animatorSet = new AnimatorSet();
        // before makes animator5, and whatever plays with it, wait for the 120 ms group to end.
        animatorSet.play(animator1).with(animator2).with(animator3).before(animator5);
        // Reuses animator5's node, so animator4 and animator6 start with it at 120 ms.
        animatorSet.play(animator5).with(animator4).with(animator6);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                nextButton.setClickable(true);
            }
        });
        animatorSet.start();
        // Posted at 520 ms, after the 400 ms set has ended; firstChoose tells the runnable which
        // side was picked.
        Threads.postOnMainThreadDelayed(new ChoiceRevealRunnable(this, firstChoose), 520L);
    }

    /**
     * Reports WOULD_YOU_RATHER as this screen's content type.
     */
    @Override
    protected final ContentManager.ContentType getType() {
        return ContentManager.ContentType.WOULD_YOU_RATHER;
    }
}
