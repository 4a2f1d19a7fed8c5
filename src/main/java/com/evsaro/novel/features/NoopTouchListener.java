/*
 * Returns false for every touch, so the view's normal touch handling still runs.
 */
package com.evsaro.novel.features;

import android.view.MotionEvent;
import android.view.View;

final class NoopTouchListener implements View.OnTouchListener
{
    final NovelContentPage page;

    NoopTouchListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }

}
