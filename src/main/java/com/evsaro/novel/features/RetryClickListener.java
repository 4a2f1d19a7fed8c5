package com.evsaro.novel.features;

import android.view.View;

final class RetryClickListener implements View.OnClickListener
{
    final HomeHandler handler;

    RetryClickListener(HomeHandler h)
    {
        super();
        handler = h;
    }

    @Override
    public final void onClick(View view)
    {
        // Retries on the page held by the handler.
        handler.page.dispatchAction(8454, null);
    }

}
