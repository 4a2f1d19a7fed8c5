package com.evsaro.novel.features;

import android.view.View;

final class HandlerSettingClickListener implements View.OnClickListener
{
    final HomeHandler handler;

    HandlerSettingClickListener(HomeHandler homeHandler)
    {
        super();
        handler = homeHandler;
    }

    /**
     * No data goes with the action; dispatchAction gets a null argument.
     */
    @Override
    public final void onClick(View view)
    {
        // Opens the settings page from the page held by the handler.
        handler.page.dispatchAction(8454, null);
    }

}
