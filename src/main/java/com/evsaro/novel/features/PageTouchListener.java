/*
 * When panelState is 2, a touch closes all panels and is consumed; otherwise it passes through to
 * the view.
 */
package com.evsaro.novel.features;

import android.view.MotionEvent;
import android.view.View;

final class PageTouchListener implements View.OnTouchListener
{
    final NovelContentPage page;

    PageTouchListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent e)
    {
        if (2 == page.panelState)
        {
            page.hideAllPanels();
            return true;
        }
        else
        {
            return false;
        }
    }

}
