/*
 * Drives the options bar with a navigation animation: at the start it hides all panels and toggles
 * the bar, at the end it hides panels and bar.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.views.AnimationListener;

final class NavigationListener implements AnimationListener
{
    final NovelContentPage page;

    NavigationListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onAnimStart()
    {
        if (page.isOptionsVisible())
        {
            page.hideAllPanels();
            page.hideOptionsBar();
        }
        else
        {
            page.hideAllPanels();
            page.showOptionsBar();
        }
    }

    @Override
    public final void onAnimEnd()
    {
        page.hideAllPanels();
        page.hideOptionsBar();
    }

}
