/*
 * Toggles the catalogue panel; when it opens, the panel is animated in, refreshed and scrolled to
 * the reading progress, and when it closes, the navigation is refreshed.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.stats.StatsCounters;

final class CatalogClickListener implements android.view.View.OnClickListener
{
    final NovelContentPage page;

    CatalogClickListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        // Count 6 is taken on every click, count 4 only when the panel ends up open.
        StatsCounters.incrementPageCount(6);
        page.toggleOptionPanel(page.cataloguePanel);
        // The catalogue is refreshed before the scroll offset is applied so the offset fits the
        // new list.
        if (page.cataloguePanel.getVisibility() == View.VISIBLE)
        {
            (new ChainedAnimationListener(page, page.cataloguePanel,
                    R.anim.catalog_push_up_in)).start();
            page.refreshCatalog();
            page.catalogScrollView.scrollToFraction(page.getReadingProgress());
            StatsCounters.incrementPageCount(4);
        }
        else
        {
            // Closing the catalogue refreshes the navigation instead.
            page.refreshNavigation();
        }
    }

}
