/*
 * Turns seek bar progress into a brightness percentage shown next to the bar and applied through
 * AppState as a 0-1 fraction.
 */
package com.evsaro.novel.features;

import android.widget.SeekBar;

import com.evsaro.novel.features.utils.AppState;

final class BrightnessSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final NovelContentPage page;

    BrightnessSeekListener(NovelContentPage page)
    {
        super();
        this.page = page;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The offset of 5 keeps brightness above zero: progress 0 shows 5 and applies 0.05,
        // progress 95 shows 100 and applies 1.0.
        int brightness = progress + 5;
        page.brightnessText.setText((new StringBuilder()).append(brightness).toString());
        AppState.getInstance().setBrightness(brightness / 100F);
    }

}
