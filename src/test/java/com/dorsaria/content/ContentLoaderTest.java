/*
 * Loads the shipped content into the shared content manager and checks how items are handed out.
 * Trivia quizzes come in order, hasMoreContent turns false after the last one, and the next call
 * wraps to the first. The would-you-rather position is read from a preference file and written
 * back to it.
 */
package com.dorsaria.content;

import com.selvivo.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    @Test
    public void shippedContentLoadsAndRotatesFromTheStoredPlace() {
        ContentManager manager = ContentManager.getInstance();
        // run() is called directly on the test thread, so loading has finished before the ready
        // flag is read.
        new ContentLoader(manager).run();
        assertTrue(manager.ready);

        TriviaQuiz quiz = manager.nextTriviaQuiz();
        assertEquals("Which planet is closest to the Sun?", quiz.description);
        assertEquals(Arrays.asList("Mercury", "Venus", "Earth", "Mars"), quiz.choices);
        assertEquals(0, quiz.correctChoice);
        // The three quizzes have correct choices 0, 1 and 2, which tell them apart here by
        // position.
        assertEquals(1, manager.nextTriviaQuiz().correctChoice);
        // True after the second quiz and false after the third, so hasMoreContent reports whether
        // an unseen item is left before the wrap.
        assertTrue(manager.hasMoreContent(ContentManager.ContentType.TRIVIA_QUIZ));
        assertEquals(2, manager.nextTriviaQuiz().correctChoice);
        assertTrue(!manager.hasMoreContent(ContentManager.ContentType.TRIVIA_QUIZ));
        // After the last one the rotation starts again.
        assertEquals("Which planet is closest to the Sun?", manager.nextTriviaQuiz().description);

        // The place is kept in the preferences, so a new start goes on from there.
        PrefsHelper.get("content.prefs").putInt("desktop_tips_content_would_you_rather_index", 0);
        // The stored index is set to 0 just before, so this call returns the first item, whose
        // vote counts are 90 and 910.
        WouldYouRatherItem item = manager.nextWouldYouRather();
        assertEquals("Live without music", item.choiceADescription);
        assertEquals("Live without movies", item.choiceBDescription);
        assertEquals(90, item.choiceACount);
        assertEquals(910, item.choiceBCount);
        // Reading with a default of -1 tells a stored 1 apart from a missing key.
        assertEquals(1, PrefsHelper.get("content.prefs").getInt("desktop_tips_content_would_you_rather_index", -1));
    }
}
