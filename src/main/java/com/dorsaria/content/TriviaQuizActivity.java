/*
 * Trivia quiz screen built on BaseContentActivity. launch opens it only when content data is
 * ready. onCreate inflates the quiz layout into the shared root, binds four answer slots and the
 * next and close controls, then shows the next quiz and plays the enter animation. showQuestion
 * resets every slot and attaches touch listeners for up to four choices, and showResult animates a
 * correct or wrong banner whose listener carries on from there.
 */
package com.dorsaria.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.view.ClickEffectLayout;
import com.selvivo.view.TypefacedTextView;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;

public class TriviaQuizActivity extends BaseContentActivity {
    ViewGroup answerLayout;
    /**
     * Each slot array has four entries built in onCreate, indexed 0-3 in the order answer_1 to
     * answer_4.
     */
    RelativeLayout[] answerLayouts;
    ImageView[] answerIcons;
    ImageView[] answerBgs;
    ImageView[] answerBgIcons;
    FrameLayout[] answerBgLayouts;
    TextView[] answerTexts;
    /**
     * Index 0 is the next button, 1 the hint text and 2 the result banner; only index 2 is used in
     * this class.
     */
    TextView[] hintViews;
    View nextButton;
    TextView desText;

    /**
     * When content is not ready the click is only logged and no activity starts.
     */
    public static void launch(Context context) {
        if (ContentManager.getInstance().ready) {
            context.startActivity(new Intent(context, TriviaQuizActivity.class));
        } else {
            EventLogger.logEvent("Quiz_Clicked_When_Data_Not_Ready");
        }
    }

    /**
     * background grows horizontally from pivotX over 200 ms. icon fades in over 40 ms after a 160 ms
     * delay, so both end at 200 ms.
     */
    static void animateIn(View background, View icon, float pivotX) {
        background.setAlpha(0.0f);
        icon.setAlpha(0.0f);
        background.setScaleX(0.0f);
        background.setPivotX(pivotX);
        background.animate().alpha(1.0f).setDuration(200).scaleX(1.0f).setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1.0f)).start();
        icon.animate().alpha(1.0f).setDuration(40).setStartDelay(160).start();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    final void showQuestion(TriviaQuiz triviaQuiz) {
        if (triviaQuiz == null) {
            finish();
            return;
        }

        // All four slots are hidden and made unclickable first, so slots left over from a longer
        // previous question do not stay visible.
        for (int i = 0; i < 4; i++) {
            this.answerLayouts[i].setVisibility(View.GONE);
            this.answerLayouts[i].setClickable(false);
            // The icon keeps its space in the layout.
            this.answerIcons[i].setVisibility(View.INVISIBLE);
        }
        this.desText.setText(triviaQuiz.description);
        // At most four answer slots exist
        int size = triviaQuiz.choices.size() > 4 ? 4 : triviaQuiz.choices.size();
        // For example, three choices show slots 0-2 and leave slot 3 hidden; six choices show only
        // the first four.
        for (int index = 0; index < size; index++) {
            this.answerLayouts[index].setVisibility(View.VISIBLE);
            this.answerLayouts[index].setClickable(true);
            this.answerTexts[index].setText(triviaQuiz.choices.get(index));
            // The listener gets the slot index, the quiz and the number of shown slots, so choices
            // beyond four cannot be picked.
            this.answerLayouts[index].setOnTouchListener(new TriviaOptionTouchListener(this, index, triviaQuiz, size));
        }
        // Restores the result banner's alpha after the previous answer's animation.
        this.hintViews[2].setAlpha(1.0f);
        this.hintViews[2].clearAnimation();
        // Runs over all four slots, hidden ones included.
        for (int index = 0; index < this.answerTexts.length; index++) {
            this.answerTexts[index].setTextColor(Color.BLACK);
            this.answerLayouts[index].setBackgroundResource(R.drawable.material_compat_bg);
            this.answerBgLayouts[index].setBackgroundResource(R.drawable.answer_bg_drawable);
            this.answerBgs[index].setVisibility(View.INVISIBLE);
            this.answerBgIcons[index].setVisibility(View.INVISIBLE);
        }
        // With no more trivia content the next button becomes invisible; this method never makes
        // it visible again.
        if (!ContentManager.getInstance().hasMoreContent(ContentManager.ContentType.TRIVIA_QUIZ)) {
            this.nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The banner text and background follow correctness. The banner then fades in and slides up
     * from 100 dp over 320 ms after a 380 ms delay, ending 700 ms after the call. Its listener
     * receives the result to continue the flow.
     */
    final void showResult(boolean correct) {
        int backgroundRes;
        int textRes;
        if (correct) {
            textRes = R.string.desktop_tips_content_trivia_quiz_correct;
            backgroundRes = R.drawable.trivia_quiz_right;
        } else {
            textRes = R.string.desktop_tips_content_trivia_quiz_wrong;
            backgroundRes = R.drawable.trivia_quiz_wrong;
        }
        this.hintViews[2].setText(textRes);
        this.hintViews[2].setBackgroundResource(backgroundRes);
        this.hintViews[2].setVisibility(View.VISIBLE);
        this.hintViews[2].setTranslationY(PanelUtils.dpToPx(100.0f));
        this.hintViews[2].setAlpha(0.0f);
        this.hintViews[2].animate().alpha(1.0f).translationY(0.0f).setDuration(320).setStartDelay(380).setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1.0f)).setListener(new TriviaAnswerAnimatorListener(this, correct)).start();
    }

    @Override
    protected final ContentManager.ContentType getType() {
        return ContentManager.ContentType.TRIVIA_QUIZ;
    }

    @Override
    public void onBackPressed() {
        // super only starts the exit animation, so this event is logged before the activity
        // finishes.
        super.onBackPressed();
        EventLogger.logEvent("Flashlight_Quiz_Exit");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutInflater.from(this).inflate(R.layout.activity_trivia_quiz, this.rootView);
        EventLogger.logEvent("Flashlight_Quiz_Opened");
        this.iconView.setImageResource(R.drawable.trivia_quiz_guide_icon);
        // Must be set before playEnterAnimation runs, or the base class skips both the enter and
        // exit animations.
        this.containerView = findViewById(R.id.container_view);
        this.nextButton = findViewById(R.id.trivia_next_btn);
        // The next button starts out gone.
        this.nextButton.setVisibility(View.GONE);
        this.answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        this.desText = (TypefacedTextView) findViewById(R.id.des_text);
        // Lets a long description scroll inside its own text view.
        this.desText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.answerTexts = new TypefacedTextView[]{(TypefacedTextView) findViewById(R.id.answer_1_text), (TypefacedTextView) findViewById(R.id.answer_2_text), (TypefacedTextView) findViewById(R.id.answer_3_text), (TypefacedTextView) findViewById(R.id.answer_4_text)};
        TypefacedTextView[] hints = new TypefacedTextView[3];
        // The next button is cast to TypefacedTextView, so its view in the layout must be of that
        // type.
        hints[0] = (TypefacedTextView) this.nextButton;
        hints[1] = (TypefacedTextView) findViewById(R.id.trivia_hint_content);
        hints[2] = (TypefacedTextView) findViewById(R.id.trivia_quiz_result);
        this.hintViews = hints;
        this.answerLayouts = new RelativeLayout[]{(RelativeLayout) findViewById(R.id.answer_1_layout), (RelativeLayout) findViewById(R.id.answer_2_layout), (RelativeLayout) findViewById(R.id.answer_3_layout), (RelativeLayout) findViewById(R.id.answer_4_layout)};
        this.answerBgLayouts = new FrameLayout[]{(FrameLayout) findViewById(R.id.answer_1_bg_layout), (FrameLayout) findViewById(R.id.answer_2_bg_layout), (FrameLayout) findViewById(R.id.answer_3_bg_layout), (FrameLayout) findViewById(R.id.answer_4_bg_layout)};
        this.answerIcons = new ImageView[]{(ImageView) findViewById(R.id.answer_1_icon_view), (ImageView) findViewById(R.id.answer_2_icon_view), (ImageView) findViewById(R.id.answer_3_icon_view), (ImageView) findViewById(R.id.answer_4_icon_view)};
        this.answerBgs = new ImageView[]{(ImageView) findViewById(R.id.answer_1_bg), (ImageView) findViewById(R.id.answer_2_bg), (ImageView) findViewById(R.id.answer_3_bg), (ImageView) findViewById(R.id.answer_4_bg)};
        this.answerBgIcons = new ImageView[]{(ImageView) findViewById(R.id.answer_1_bg_icon), (ImageView) findViewById(R.id.answer_2_bg_icon), (ImageView) findViewById(R.id.answer_3_bg_icon), (ImageView) findViewById(R.id.answer_4_bg_icon)};
        this.nextButton.setOnClickListener(new TriviaNextClickListener(this));
        ClickEffectLayout clickEffectLayout = (ClickEffectLayout) findViewById(R.id.close_btn);
        // The 25.5 dp radius rounds the close button's click effect.
        float radius = PanelUtils.dpToPx(25.5f);
        clickEffectLayout.setEffectColor(R.color.white_alpha_50);
        clickEffectLayout.setRoundCorner(radius);
        clickEffectLayout.setOnClickListener(new TriviaExitClickListener(this));
        findViewById(R.id.menu_btn).setVisibility(View.GONE);
        // The first question is bound before the enter animation starts; if no quiz is available,
        // showQuestion finishes the activity.
        showQuestion(ContentManager.getInstance().nextTriviaQuiz());
        playEnterAnimation();
    }
}
