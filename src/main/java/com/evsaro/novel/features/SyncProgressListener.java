package com.evsaro.novel.features;

import com.evsaro.novel.notification.ProgressListener;

final class SyncProgressListener
    implements ProgressListener
{

    final RefreshClickListener2 owner;

    SyncProgressListener(RefreshClickListener2 refreshclicklistener2)
    {
        owner = refreshclicklistener2;
    }

    @Override
    public final void onProgress(int i, int j)
    {
        if(owner.page.handler != null)
            owner.page.handler.obtainMessage(1302, Integer.valueOf(j)).sendToTarget();
        if(i == 0 && owner.page.shelfView != null)
            owner.page.shelfView.refresh();
    }
}
