package com.evsaro.novel.features;

import android.util.Log;

import com.evsaro.novel.views.ReaderCallback;

final class ChapterLoadListener implements ReaderCallback
{
    final NovelContentPage page;

    ChapterLoadListener(NovelContentPage page1)
    {
        super();
        page = page1;
    }

    @Override
    public final boolean isMatch(String s, String s1, String s2)
    {
        page.updateCurrentChapter(s, s1);
        // A five-space marker means the chapter is not recorded as last read and no snapshot is
        // saved.
        if (!"     ".equals(s2))
        {
            page.lastChapter = page.novelCache.getChapterInfo(s, s1);
            page.saveCatalogSnapshot();
        }
        Log.d("NovelContentPage", "next success");
        page.refreshNavigation();
        // Both callbacks return true in every case.
        return true;
    }

    @Override
    public final boolean removeItem(String s, String s1, String s2)
    {
        page.updateCurrentChapter(s, s1);
        if (!"     ".equals(s2))
        {
            page.lastChapter = page.novelCache.getChapterInfo(s, s1);
            page.saveCatalogSnapshot();
        }
        Log.d("NovelContentPage", "prev success");
        page.refreshNavigation();
        return true;
    }

    @Override
    public final void setPosition(int i)
    {
        // Position 0 shows the end of the book and -1 its start, only when the next or previous
        // chapter is 0x21524111, no chapter.
        if (i == 0)
        {
            if (0x21524111 == page.findNextIndex(page.curChapter))
            {
                page.showEndOfBook();
            }
        }
        else if (-1 == i && 0x21524111 == page.findPreviousIndex(page.curChapter))
        {
            page.showStartOfBook();
        }
    }

    @Override
    public final void addItem(String s, String s1, String s2)
    {
        // The navigation is refreshed here before lastChapter is updated, not after as in the
        // other callbacks.
        if (!"     ".equals(s2))
        {
            page.refreshNavigation();
            page.lastChapter = page.novelCache.getChapterInfo(s, s1);
            page.saveCatalogSnapshot();
        }
    }

}
