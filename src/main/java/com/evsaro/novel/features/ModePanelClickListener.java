package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.stats.StatsCounters;

final class ModePanelClickListener implements View.OnClickListener
{
    final NovelContentPage page;

    ModePanelClickListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        StatsCounters.incrementPageCount(9);
        page.toggleOptionPanel(page.modePanel);
        // Visibility 0 is View.VISIBLE; the open count is taken only when the panel was opened.
        if (page.modePanel.getVisibility() == 0)
        {
            StatsCounters.incrementPageCount(3);
        }
    }

}
