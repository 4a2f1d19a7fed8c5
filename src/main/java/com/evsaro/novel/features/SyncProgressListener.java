/*
 * Passes update progress to the main page: every call posts message 1302 with the amount to the
 * page handler, and a position of 0 also refreshes the shelf.
 */
package com.evsaro.novel.features;

import com.evsaro.novel.notification.ProgressListener;

final class SyncProgressListener
    implements ProgressListener
{

    final RefreshShelfClickListener owner;

    SyncProgressListener(RefreshShelfClickListener listener)
    {
        owner = listener;
    }

    @Override
    public final void onProgress(int position, int amount)
    {
        // The message is skipped when the page has no handler.
        if(owner.page.handler != null)
            owner.page.handler.obtainMessage(1302, Integer.valueOf(amount)).sendToTarget();
        if(position == 0 && owner.page.shelfView != null)
            owner.page.shelfView.refresh();
    }
}
