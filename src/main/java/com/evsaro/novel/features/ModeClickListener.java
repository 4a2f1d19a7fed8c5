/*
 * Switches the reading mode by button: day gives 1, night 2, light 3 and any other view 1.
 */
package com.evsaro.novel.features;

import android.util.Log;
import android.view.View;

import com.evsaro.novel.features.utils.AppState;

final class ModeClickListener implements View.OnClickListener
{
    final NovelContentPage page;

    ModeClickListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        int mode = 1;
        if (view == page.modeDayButton)
        {
            mode = 1;
        }
        else if (view == page.modeNightButton)
        {
            mode = 2;
        }
        else if (view == page.modeLightButton)
        {
            mode = 3;
        }
        else
        {
            mode = 1;
        }
        // When leaving mode 1, its brightness is saved to reader settings as a percentage before
        // the switch, e.g. 0.37 becomes 37; this also happens when mode 1 is chosen again.
        if (1 == page.readMode)
        {
            page.currentBrightness = AppState.getInstance().getBrightness();
            page.readerSettings.setBrightness((int) (page.currentBrightness * 100F));
            Log.d("NovelContentPage", (new StringBuilder()).append("mBrightnessCur: ")
                    .append(page.currentBrightness).toString());
        }
        page.applyReadMode(mode);
    }

}
