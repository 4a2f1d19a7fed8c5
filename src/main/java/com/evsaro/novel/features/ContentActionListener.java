package com.evsaro.novel.features;

import com.evsaro.novel.views.PageTurnListener;

final class ContentActionListener implements PageTurnListener
{
    final NovelContentPage page;

    ContentActionListener(NovelContentPage page1)
    {
        super();
        page = page1;
    }

    @Override
    public final void onNoNextPage()
    {
        // Auto page turn follows this listener's start and stop.
        page.nextChapter();
    }

    @Override
    public final void onNoPreviousPage()
    {
        page.previousChapter();
    }

}
