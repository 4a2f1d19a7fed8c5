/*
 * Consumes every touch, so the view's own touch handling and any handler behind it never get the
 * event.
 */
package com.evsaro.novel.features;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements android.view.View.OnTouchListener
{
    final NovelContentPage page;

    ConsumeTouchListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return true;
    }

}
