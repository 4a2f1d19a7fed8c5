/*
 * Handles the result of a chapter request for one novel. When the result code is 2 and Wi-Fi is
 * connected, it requests the content of the chapter after the last one read and passes that result
 * to NovelRefreshCallback. Code 1 does nothing; every other ending shows Scheduler's update
 * notification with the stored title and counts.
 */
package com.evsaro.novel.notification;

import com.evsaro.novel.cache.ChapterCallback;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.NovelCacheManager;

import java.util.List;

final class NovelLoadCallback implements ChapterCallback {
    final Scheduler scheduler;
    final NovelCacheManager cache;
    final String bookId;
    final String novelTitle;
    /**
     * totalCount and novelNumber are only passed through, unchanged, to the notification.
     */
    final int totalCount;
    final int novelNumber;

    NovelLoadCallback(Scheduler scheduler, NovelCacheManager cache, String bookId,
            String novelTitle, int totalCount, int novelNumber) {
        this.scheduler = scheduler;
        this.cache = cache;
        this.bookId = bookId;
        this.novelTitle = novelTitle;
        this.totalCount = totalCount;
        this.novelNumber = novelNumber;
    }

    @Override
    public final void onResult(int resultCode, Object payload, boolean isListRequest) {
        if (resultCode == 2) {
            // Refreshes the stored reading position before reading the novel back, so
            // lastReadChapter below reflects it.
            cache.refreshReadingPosition(bookId);
            Novel novel = cache.getNovel(bookId);

            // if continue loading conditions are met, load the next chapter
            if (Scheduler.isWifiConnected(scheduler) && novel != null) {
                // The position after the last chapter read: an index of 4 requests the page
                // starting at 5, and its first entry is loaded.
                List chapters = cache
                        .getChapterPage(bookId, ChapterInfo.toChapterIndex(
                                novel.lastReadChapter) + 1);
                // No notification here when a chapter is found; NovelRefreshCallback shows it once
                // that load finishes.
                if (chapters != null && !chapters.isEmpty()) {
                    ChapterInfo chapter = (ChapterInfo) chapters.get(0);
                    cache.loadChapterContent(bookId, chapter.chapterId, true,
                            new NovelRefreshCallback(this, chapter));
                } else {
                    Scheduler.showUpdateNotification(scheduler.context,
                            bookId, novelTitle, totalCount, novelNumber);
                }
            } else { // we have nothing more to do...
                Scheduler.showUpdateNotification(scheduler.context,
                        bookId, novelTitle, totalCount, novelNumber);
            }
        } else if (resultCode != 1) {
            Scheduler.showUpdateNotification(scheduler.context,
                    bookId, novelTitle, totalCount, novelNumber);
        }
    }
}
