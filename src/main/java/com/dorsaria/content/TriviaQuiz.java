/*
 * Holds one trivia question and builds the question list from a config map. parseQuizzes reads the
 * TriviaQuiz list and turns each entry into a localized description, localized choice texts and a
 * correct index.
 */
package com.dorsaria.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.commons.utils.HSMapUtils;
import com.dorsaria.charging.ConfigUtils;

/**
 * A quiz to be used in trivia quiz activities.
 */
public final class TriviaQuiz {
    public String description;
    public List<String> choices = new ArrayList<>();
    public int correctChoice;

    static List<TriviaQuiz> parseQuizzes(final Map<String, ?> config) {
        ArrayList<TriviaQuiz> quizzes;
        List items = HSMapUtils.getList(config, "TriviaQuiz");
        // A missing list yields an empty result, never null.
        if (items != null) {
            quizzes = new ArrayList<>(items.size());
            for (final Object item : items) {
                // Any exception while reading one entry, such as a ClassCastException from a
                // non-map item, drops only that entry, and parsing goes on with the next.
                try {
                    final Map itemMap = (Map) item;
                    TriviaQuiz quiz = new TriviaQuiz();
                    quiz.description = ConfigUtils.getLocalizedValue(itemMap, "Description");

                    for (final Map choiceMap : (List<Map>) HSMapUtils.getList(itemMap, "Choices")) {
                        quiz.choices.add(ConfigUtils.getLocaleValue(choiceMap));
                    }

                    // A missing index defaults to 0, and values above 3 are clamped, so 5 becomes
                    // 3; negative values pass through unchanged.
                    quiz.correctChoice = HSMapUtils.optInteger(itemMap, 0, "CorrectChoice");
                    if (quiz.correctChoice > 3) {
                        quiz.correctChoice = 3;
                    }

                    quizzes.add(quiz);
                } catch (final Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            quizzes = new ArrayList<>();
        }

        return quizzes;
    }

    @Override
    public final String toString() {
        return "Trivia quiz: " + description;
    }

}
