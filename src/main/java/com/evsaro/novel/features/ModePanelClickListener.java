/*
 * Toggles the mode panel and records one stats count per click and another only when the panel
 * opens.
 */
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
        // Count 9 is taken on every click, whether the panel opens or closes.
        StatsCounters.incrementPageCount(9);
        page.toggleOptionPanel(page.modePanel);
        // The open count is taken only when the panel was opened.
        if (page.modePanel.getVisibility() == View.VISIBLE)
        {
            StatsCounters.incrementPageCount(3);
        }
    }

}
