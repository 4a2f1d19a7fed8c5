/*
 * Finishes the chain started by NovelLoadCallback. On result code 2 it moves the novel's reading
 * position to the loaded chapter at offset 0 and saves it. For any code other than 1 it then shows
 * the update notification.
 */
package com.evsaro.novel.notification;

import com.evsaro.novel.cache.ChapterCallback;
import com.evsaro.novel.cache.ChapterInfo;
import com.evsaro.novel.cache.Novel;

final class NovelRefreshCallback implements ChapterCallback {
    final ChapterInfo item;
    final NovelLoadCallback parent;

    NovelRefreshCallback(NovelLoadCallback parent, ChapterInfo item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void onResult(int resultCode, Object payload, boolean isListRequest) {
        if (resultCode == 2) {
            Novel novel = parent.cache.getNovel(parent.bookId);
            if (novel != null) {
                novel.lastReadChapter = item.chapterId;
                novel.lastReadChapterTitle = item.title;
                novel.lastReadChapterSource = item.sourceUrl;
                // Offset 0 places the reader at the start of the new chapter.
                novel.lastReadOffset = 0;
                if (parent.cache != null) {
                    parent.cache.updateNovel(novel);
                }
            }
        }
        if (resultCode != 1) {
           Scheduler.showUpdateNotification(parent.scheduler.context,
                   parent.bookId, parent.novelTitle, parent.totalCount,
                   parent.novelNumber);
        }
    }
}
