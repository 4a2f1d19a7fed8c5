package com.evsaro.novel.features;

import android.widget.SeekBar;

import com.evsaro.novel.features.utils.AppState;

final class BrightnessSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final NovelContentPage page;

    BrightnessSeekListener(NovelContentPage page1)
    {
        super();
        page = page1;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // The bar is offset by 5 so brightness never reaches 0: progress 0 gives 5, i.e. 0.05;
        // progress 95 gives 1.0.
        int j = i + 5;
        page.brightnessText.setText((new StringBuilder()).append(j).toString());
        AppState config = AppState.getInstance();
        config.setBrightness((float) j / 100F);
    }

}
