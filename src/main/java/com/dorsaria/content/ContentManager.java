/*
 * Singleton that holds the loaded would-you-rather and trivia lists and hands their items out one
 * at a time in a cycling order. The position in each list is stored in the "content.prefs"
 * preferences, and each next call advances it, wrapping after the last item. The content loader
 * fills the lists under this object's monitor.
 */
package com.dorsaria.content;

import com.selvivo.util.PrefsHelper;
import com.dorsaria.charging.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class ContentManager {

    public static final String TAG = ContentManager.class.getSimpleName();

    public enum ContentType {
        /**
         * Would you rather data
         */
        WOULD_YOU_RATHER(1),

        /**
         * Trivia data
         */
        TRIVIA_QUIZ(2);
        private int value;

        ContentType(int value) {
            this.value = value;
        }
    }

    final List<WouldYouRatherItem> wouldYouRatherItems = new ArrayList<>();
    final List<TriviaQuiz> triviaQuizItems = new ArrayList<>();

    private static ContentManager instance;

    /**
     * Creates the instance lazily, checking again under the class lock so that racing first calls
     * build only one instance.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            synchronized (ContentManager.class) {
                if (instance == null) {
                    instance = new ContentManager();
                }
            }
        }
        return instance;
    }

    private ContentManager() {}

    /**
     * true once any would-you-rather or trivia content has been loaded
     */
    public volatile boolean ready;

    /**
     * True while the stored index is before the last position. For example, with size 5 a stored 3
     * gives true and a stored 4 gives false. An empty list never has more, because -1 < -1 fails.
     */
    private static boolean isIncomplete(String section, int size) {
        return PrefsHelper.get("content.prefs").getInt(section, -1) < size - 1;
    }

    public final boolean hasMoreContent(ContentType contentType) {
        boolean hasMore;
        switch (contentType) {
            case WOULD_YOU_RATHER:
                hasMore = isIncomplete("desktop_tips_content_would_you_rather_index", wouldYouRatherItems.size());
                break;

            case TRIVIA_QUIZ:
                hasMore = isIncomplete("desktop_tips_content_trivia_quiz_index", triviaQuizItems.size());
                break;

            default:
                throw new IllegalArgumentException("Illegal type: " + contentType);
        }
        return hasMore;
    }

    /**
     * Moves the stored index one step, wrapping to 0 once it has reached the last item, and logs
     * completion when it lands on the last one. For size 3 the sequence is 0, 1, 2 (logged), 0.
     * With size 0 it stores and returns 0.
     */
    private static int advanceIndex(String contentTypeName, int size) {
        PrefsHelper preferencesHelper = PrefsHelper.get("content.prefs");
        int index = preferencesHelper.getInt(contentTypeName, -1);
        if (index >= size - 1) {
            index = -1;
        }
        index++;
        preferencesHelper.putInt(contentTypeName, index);
        if (index == size - 1) {
            EventLogger.logEvent("DesktopTips_Content_CompletelyShow", "Type", contentTypeName);
        }
        return index;
    }

    /**
     * @return next "Would-you-rather" item
     */
    public synchronized WouldYouRatherItem nextWouldYouRather() {
        int index = advanceIndex("desktop_tips_content_would_you_rather_index", wouldYouRatherItems.size());
        // An empty list yields null rather than an index error.
        return index == -1 || wouldYouRatherItems.size() == 0 ? null : wouldYouRatherItems.get(index);
    }

    /**
     * @return next trivia quiz question item
     */
    public synchronized TriviaQuiz nextTriviaQuiz() {
        int index = advanceIndex("desktop_tips_content_trivia_quiz_index", triviaQuizItems.size());
        return index == -1 || triviaQuizItems.size() == 0 ? null : triviaQuizItems.get(index);
    }
}
