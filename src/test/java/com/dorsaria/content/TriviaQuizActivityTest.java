/*
 * Exercises the trivia quiz screen reached from the content icon and holds helpers that the
 * would-you-rather test shares. enableContent writes the Quiz and Rather switches into the live
 * app config. clickContentIcon loads the content and clicks a freshly built icon controller, and
 * idle advances main-looper time. The two tests pass opposite switches to enableContent and get
 * different screens from the same click, so the switches must be set before the icon is clicked.
 */
package com.dorsaria.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.commons.config.HSConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TriviaQuizActivityTest {

    /** Sets Application/Content/{Quiz,Rather}/Enable in the loaded app config. */
    @SuppressWarnings("unchecked")
    static void enableContent(boolean quiz, boolean rather) {
        Map<String, Object> map = (Map<String, Object>) HSConfig.getConfigMap();
        for (String key : new String[]{"Application", "Content"}) {
            // Walks from Application to Content and creates any level that is missing, so map ends
            // on the Content section of the live config.
            map = (Map<String, Object>) map.computeIfAbsent(key, k -> new HashMap<String, Object>());
        }
        // Fresh mutable maps replace any Quiz or Rather entry left by an earlier test.
        map.put("Quiz", new HashMap<>(java.util.Collections.singletonMap("Enable", quiz)));
        map.put("Rather", new HashMap<>(java.util.Collections.singletonMap("Enable", rather)));
    }

    /** Loads the content and clicks the content icon on a screen that holds its container. */
    static Intent clickContentIcon() {
        // Content is loaded synchronously first, so the icon has items to open.
        new ContentLoader(ContentManager.getInstance()).run();
        Activity host = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.lottie_icon_container);
        host.setContentView(container);
        LottieIconController controller = new LottieIconController(host);
        // The icon is updated before the click so that its view exists to be clicked.
        controller.updateIcon();
        controller.lottieView.performClick();
        // The click starts the screen from the host activity, so the intent is read from the
        // host's shadow.
        return shadowOf(host).getNextStartedActivity();
    }

    static void idle() {
        // Advances the main-looper clock by three seconds and runs every task posted within that
        // time, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void tapAnswer(TriviaQuizActivity activity, int index) {
        // A single ACTION_UP at (5, 5) with event time 0 is sent with no preceding down event, and
        // it is enough to register the answer.
        activity.answerLayouts[index].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void iconOpensQuizAnswersAreMarkedAndCloseLeaves() {
        enableContent(true, false);
        Intent intent = clickContentIcon();
        assertEquals(TriviaQuizActivity.class.getName(), intent.getComponent().getClassName());
        // The icon's intent is replayed so that the activity receives whatever the launch carried.
        TriviaQuizActivity activity = Robolectric.buildActivity(TriviaQuizActivity.class, intent).setup().get();
        assertEquals("Which planet is closest to the Sun?", activity.desText.getText().toString());

        tapAnswer(activity, 0);
        // Choice 0 is right for the first quiz, and hint view 2 carries the verdict text.
        assertEquals("Correct!", activity.hintViews[2].getText().toString());
        assertEquals(View.VISIBLE, activity.answerBgs[0].getVisibility());
        // After a right answer the next quiz comes by itself.
        idle();
        assertEquals("How many legs does a spider have?", activity.desText.getText().toString());

        // Choice 0 is wrong here because the second quiz's correct choice is 1, so background 1
        // lights as the right answer.
        tapAnswer(activity, 0);
        assertEquals("Wrong!", activity.hintViews[2].getText().toString());
        // The right answer is shown too, and Next waits for a tap.
        assertEquals(View.VISIBLE, activity.answerBgs[1].getVisibility());
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
        idle();
        // If a wrong answer had also advanced by itself, the idle plus this click would move two
        // quizzes on and wrap to the first question, so reaching the third question shows Next
        // waited.
        activity.nextButton.performClick();
        idle();
        assertEquals("Which gas do plants take in from the air?", activity.desText.getText().toString());

        activity.findViewById(R.id.close_btn).performClick();
        // The close is given looper time so that any posted exit work runs before finishing is
        // checked.
        idle();
        assertTrue(activity.isFinishing());
    }
}
