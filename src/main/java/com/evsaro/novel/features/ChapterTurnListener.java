/*
 * Turns page turns that run past a chapter's edge into moves to the next or previous chapter.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.views.PageTurnListener;

final class ChapterTurnListener implements PageTurnListener
{
    final NovelContentPage page;

    ChapterTurnListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onNoNextPage()
    {
        page.nextChapter();
    }

    @Override
    public final void onNoPreviousPage()
    {
        page.previousChapter();
    }

}
