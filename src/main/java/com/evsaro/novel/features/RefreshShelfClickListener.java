/*
 * Handles a click on the shelf refresh button. It always counts a read statistic first. It then
 * shows a toast if there are no favorite novels or no network; otherwise it shows progress and
 * asks Scheduler for an update, which reports through SyncProgressListener.
 */
package com.evsaro.novel.features;

import android.view.View;

import com.evsaro.novel.R;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.notification.Scheduler;
import com.evsaro.novel.stats.StatsCounters;

import java.util.List;

final class RefreshShelfClickListener implements android.view.View.OnClickListener
{
    final MainActivity page;
    
    RefreshShelfClickListener(MainActivity page)
    {
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        StatsCounters.incrementReadCount(5);
        // The favorites check comes before the network check, so with no favorites the network is
        // never tested.
        List list = page.novelDatabase.getFavoriteNovels();
        if(list == null || list.isEmpty())
        {
            page.showToast(R.string.no_subscribed_novel);
        } else
        if(!AppConfig.isNetworkAvailable())
        {
            page.showToast(R.string.no_avail_network);
        } else
        {
            page.showProgress(0);
            Scheduler.requestUpdate(page.getContext(), new SyncProgressListener(this));
        }
    }
}
