/*
 * Walks the would-you-rather screen opened from the content icon, using the trivia test's config
 * and icon helpers with only Rather switched on. After a pick, the screen shows each side's share
 * as text and splits a fixed bar width between two background views. assertSplit checks both
 * parts, and Next moves to the following item.
 */
package com.dorsaria.content;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dorsaria.content.TriviaQuizActivityTest.clickContentIcon;
import static com.dorsaria.content.TriviaQuizActivityTest.enableContent;
import static com.dorsaria.content.TriviaQuizActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WouldYouRatherActivityTest {

    private static void assertSplit(WouldYouRatherActivity activity, String first, String second, int barPercent) {
        assertEquals(first, activity.firstPercentText.getText().toString());
        assertEquals(second, activity.secondPercentText.getText().toString());
        // The first bar takes barPercent of barWidth, truncated to an int, and the second takes
        // the remainder, so the two always add up to barWidth. For example, 62 percent of a
        // 500-pixel bar gives 310 and 190.
        int firstWidth = (int) (barPercent / 100f * activity.barWidth);
        assertEquals(firstWidth, activity.firstBgView.getLayoutParams().width);
        assertEquals(activity.barWidth - firstWidth, activity.secondBgView.getLayoutParams().width);
    }

    @Test
    public void nextWaitsForAPickWhichShowsCountedSplitClampedAndNextMovesOn() {
        enableContent(false, true);
        Intent intent = clickContentIcon();
        assertEquals(WouldYouRatherActivity.class.getName(), intent.getComponent().getClassName());
        WouldYouRatherActivity activity = Robolectric.buildActivity(WouldYouRatherActivity.class, intent).setup().get();
        assertEquals("Be able to fly", activity.choice1Text.getText().toString());
        // Next starts unclickable, so an item cannot be skipped before a choice is made.
        assertFalse(activity.nextButton.isClickable());

        activity.choice1Text.performClick();
        idle();
        // The first item's split of 62 against 38 lies inside the bar limits, so the text and the
        // bars agree here.
        assertSplit(activity, "62%", "38%", 62);

        activity.nextButton.performClick();
        idle();
        assertEquals("Live without music", activity.choice1Text.getText().toString());
        activity.choice2Text.performClick();
        idle();
        // 90 against 910 votes: the counts show as they are, the bars stop at 30 %.
        assertSplit(activity, "9%", "91%", 30);

        // The back press gets looper time before the finishing check, as the close button does in
        // the quiz test.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
