/*
 * Runs on the adapter's LooperThread and loads a novel's cover from the shelf cache away from the
 * UI thread. It then posts a CoverApplyRunnable to the shelf view, which updates the row on the UI
 * thread. Nothing is posted when the novel, the holder or the cache is null.
 */
package com.evsaro.novel.views;

import android.graphics.Bitmap;

import com.evsaro.novel.cache.Novel;

final class CoverLoadTask implements Runnable
{
	final MainShelfView shelfView;
	Novel novel;
	NovelViewHolder holder;
	Bitmap defaultCover;

	public CoverLoadTask(MainShelfView shelfView, Novel novel, NovelViewHolder holder, Bitmap cover)
	{
		super();
		this.shelfView = shelfView;
		this.novel = novel;
		this.holder = holder;
		this.defaultCover = cover;
	}

	@Override
	public final void run()
	{
		if (this.novel != null && this.holder != null && this.shelfView.cache != null)
		{
			final Bitmap cover = this.shelfView.cache.loadCover(this.novel);
			this.shelfView.post(new CoverApplyRunnable(this, cover));
		}
	}
}
