/*
 * Cache of one shelf row's views, stored as the row's tag so that recycled rows skip findViewById.
 * novel is the novel currently bound to the row; CoverApplyRunnable compares against it to drop
 * stale cover loads.
 */
package com.evsaro.novel.views;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.cache.Novel;

final class NovelViewHolder
{
	public Novel novel;
	public ImageView coverView;
	public TextView nameView;
	public TextView authorView;
	public TextView updateTimeView;
	public TextView updateCountView;
	public Button deleteButton;
	public ImageView updateTimeBg;
	final MainShelfView shelfView;

	NovelViewHolder(MainShelfView shelfView)
	{
		super();
		this.shelfView = shelfView;
	}
}
