/*
 * On click of the brightness control, records a stats count, then either shows the auto-brightness
 * message or toggles the brightness panel.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppState;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.util.Logger;

final class BrightnessClickListener implements View.OnClickListener
{
    final NovelContentPage page;

    BrightnessClickListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        StatsCounters.incrementPageCount(8);
        // While auto brightness is on, the panel is not opened and a toast explains why.
        if (AppState.getInstance().isAutoBrightness())
        {
            page.showToast(R.string.auto_brightness_message);
        }
        else
        {
            Logger.debug("Show brightness seekbar");
            page.toggleOptionPanel(page.brightnessPanel);
        }
    }

}
