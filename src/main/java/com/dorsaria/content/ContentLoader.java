/*
 * Reads the bundled content asset, parses its "Data" map into would-you-rather items and trivia
 * quizzes, and puts both lists into the shared ContentManager. The manager is marked ready when
 * either list has entries. Parsing runs outside the lock, and only the swap holds the manager's
 * monitor, which is the same monitor its next-item methods use.
 */
package com.dorsaria.content;

import android.support.v4.os.TraceCompat;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSMapUtils;

import net.vallara.common.utils.AssetUtils;

import java.util.List;
import java.util.Map;

/**
 * Parses the bundled would-you-rather and trivia content into the {@link ContentManager}.
 */
public final class ContentLoader implements Runnable {
    private final ContentManager manager;

    public ContentLoader(ContentManager contentManager) {
        manager = contentManager;
    }

    @Override
    public final void run() {
        ContentManager mng = manager;
        TraceCompat.beginSection(ContentManager.TAG + ".ParseLocal");
        Map<String, Object> map;
        try {
            map = AssetUtils.readMap(HSApplication.getAppContext().getAssets(), "desktop-tips-content.la");
        } finally {
            // The trace section is closed even when reading the asset throws.
            TraceCompat.endSection();
        }
        Map<String, ?> data = HSMapUtils.getMap(map, "Data");
        List<WouldYouRatherItem> items = WouldYouRatherItem.parseList(data);
        List<TriviaQuiz> quizzes = TriviaQuiz.parseQuizzes(data);
        synchronized (mng) {
            // Clearing before adding makes a second run replace the lists instead of appending
            // duplicates.
            mng.wouldYouRatherItems.clear();
            mng.triviaQuizItems.clear();
            mng.wouldYouRatherItems.addAll(items);
            mng.triviaQuizItems.addAll(quizzes);
            if (!mng.wouldYouRatherItems.isEmpty() || !mng.triviaQuizItems.isEmpty()) {
                mng.ready = true;
            }
        }
    }
}
