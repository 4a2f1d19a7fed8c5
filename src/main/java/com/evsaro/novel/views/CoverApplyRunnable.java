/*
 * Applies the result of a cover load on the UI thread. List rows are recycled, so the cover is
 * dropped unless the holder still shows the task's novel. A null cover falls back to the default
 * image and shows the name and author instead.
 */
package com.evsaro.novel.views;

import android.graphics.Bitmap;
import android.view.View;

final class CoverApplyRunnable implements Runnable
{
	final CoverLoadTask task;
	final Bitmap cover;

	CoverApplyRunnable(CoverLoadTask task, Bitmap cover)
	{
		this.task = task;
		this.cover = cover;
	}

	@Override
	public final void run()
	{
		if (this.task.novel.isSameNovel(this.task.holder.novel))
		{
			if(this.cover != null)
			{
				this.task.holder.coverView.setImageBitmap(cover);
				this.task.holder.nameView.setVisibility(View.GONE);
				this.task.holder.authorView.setVisibility(View.GONE);
			}
			else
			{
				this.task.holder.coverView.setImageBitmap(this.task.defaultCover);
				this.task.holder.nameView.setText(this.task.novel.name);
				this.task.holder.authorView.setText(this.task.novel.author);
				this.task.holder.nameView.setVisibility(View.VISIBLE);
				this.task.holder.authorView.setVisibility(View.VISIBLE);
			}
		}
	}
}
