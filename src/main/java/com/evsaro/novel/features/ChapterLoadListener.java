/*
 * Receives chapter load results from the reader view and keeps the page's current chapter, last
 * chapter, catalogue snapshot and navigation in step. A text of exactly five spaces is treated
 * apart: the current chapter and navigation still update, but lastChapter and the snapshot are
 * left unchanged. Missing chapters at either end of the book show the end or start screen.
 */
package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.views.ReaderCallback;

final class ChapterLoadListener implements ReaderCallback
{
    final NovelContentPage page;

    ChapterLoadListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final boolean onNextChapter(String novelId, String chapterId, String text)
    {
        // The current chapter always moves to the loaded one, even for the five-space text.
        page.updateCurrentChapter(novelId, chapterId);
        // lastChapter and the snapshot are saved only for real text, so a five-space load does not
        // overwrite the last read chapter.
        if (!"     ".equals(text))
        {
            page.lastChapter = page.novelCache.getChapterInfo(novelId, chapterId);
            page.saveCatalogSnapshot();
        }
        Log.d("NovelContentPage", "next success");
        // Navigation is refreshed whether or not the text was real; both handlers always return
        // true.
        page.refreshNavigation();
        return true;
    }

    @Override
    public final boolean onPreviousChapter(String novelId, String chapterId, String text)
    {
        page.updateCurrentChapter(novelId, chapterId);
        if (!"     ".equals(text))
        {
            page.lastChapter = page.novelCache.getChapterInfo(novelId, chapterId);
            page.saveCatalogSnapshot();
        }
        Log.d("NovelContentPage", "prev success");
        page.refreshNavigation();
        return true;
    }

    @Override
    public final void onChapterMissing(int position)
    {
        // Position 0 shows the end of the book and -1 its start, only when the next or previous
        // chapter is 0x21524111, no chapter.
        if (position == 0)
        {
            // Any position other than 0 or -1 does nothing.
            if (0x21524111 == page.findNextIndex(page.curChapter))
            {
                page.showEndOfBook();
            }
        }
        else if (-1 == position && 0x21524111 == page.findPreviousIndex(page.curChapter))
        {
            page.showStartOfBook();
        }
    }

    @Override
    public final void onChapterShown(String novelId, String chapterId, String text)
    {
        // Unlike the next and previous handlers, navigation is refreshed here only for real text.
        if (!"     ".equals(text))
        {
            page.refreshNavigation();
            page.lastChapter = page.novelCache.getChapterInfo(novelId, chapterId);
            page.saveCatalogSnapshot();
        }
    }

}
