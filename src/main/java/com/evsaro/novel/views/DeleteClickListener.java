/*
 * Delete-button handler for one shelf row. It records the row view and the novel as the shelf's
 * pending deletion, increments a stats counter, and then asks the shelf to delete. The fields are
 * set first so that later readers such as RemoveNovelTask see this row.
 */
package com.evsaro.novel.views;

import android.view.View;

import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.stats.StatsCounters;

final class DeleteClickListener implements View.OnClickListener
{
	final View view;
	final Novel novel;
	final NovelShelfAdapter adapter;
	DeleteClickListener(NovelShelfAdapter adapter, View view, Novel novel)
	{
		super();
		this.adapter = adapter;
		this.view = view;
		this.novel = novel;
	}

	@Override
	public final void onClick(View view)
	{
		this.adapter.shelfView.pendingView = this.view;
		this.adapter.shelfView.selectedNovel = this.novel;
		StatsCounters.incrementReadCount(4);
		this.adapter.shelfView.deleteBookmark();
	}
}
