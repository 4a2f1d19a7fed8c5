package com.evsaro.novel.notification;

import com.evsaro.novel.cache.ChapterCallback;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;

import java.util.List;

/**
 * Handles the result for one updated book and ends by showing the update notification, unless the
 * code is 1.
 */
final class NovelLoadCallback implements ChapterCallback {
    final Scheduler scheduler;
    final NovelCacheManager cache;
    final String bookId;
    final String chapterKey;
    final int sourceIndex;
    final int retryCount;

    NovelLoadCallback(Scheduler sch, NovelCacheManager cm, String bid,
            String cid, int srcIdx, int rc) {
        this.scheduler = sch;
        this.cache = cm;
        this.bookId = bid;
        this.chapterKey = cid;
        this.sourceIndex = srcIdx;
        this.retryCount = rc;
    }

    @Override
    public final void onResult(int resultCode, Object payload, boolean errorOk) {
        // Code 2 means success. The next chapter after the last read one is then loaded when the
        // scheduler allows it.
        if (resultCode == 2) {
            cache.refreshReadingPosition(bookId);
            Novel novel = cache.getNovel(bookId);

            // if continue loading conditions are met, load the next chapter
            if (Scheduler.isWifiConnected(scheduler) && novel != null) {
                List pages = cache
                        .getChapterPage(bookId, ChapterInfo.toChapterIndex(
                                novel.lastReadChapter) + 1);
                if (pages != null && !pages.isEmpty()) {
                    ChapterInfo ci = (ChapterInfo) pages.get(0);
                    cache.loadChapterContent(bookId, ci.chapterId, true,
                            new NovelRefreshCallback(this, ci));
                } else {
                    Scheduler.showUpdateNotification(scheduler.context,
                            bookId, chapterKey, sourceIndex, retryCount);
                }
            } else { // we have nothing more to do...
                Scheduler.showUpdateNotification(scheduler.context,
                        bookId, chapterKey, sourceIndex, retryCount);
            }
        } else if (resultCode != 1) {
            Scheduler.showUpdateNotification(scheduler.context,
                    bookId, chapterKey, sourceIndex, retryCount);
        }
    }
}
