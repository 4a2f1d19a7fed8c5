/*
 * Removes the shelf's selectedNovel from the cache on a background thread. On success it either
 * fades out the pending row view, with RemoveAnimationListener handling the end of the animation,
 * or refreshes the whole shelf when no row view was recorded, and then clears selectedNovel. A
 * false or null result changes nothing.
 */
package com.evsaro.novel.views;

import android.os.AsyncTask;

final class RemoveNovelTask extends AsyncTask
{
	final MainShelfView shelfView;
	
	RemoveNovelTask(MainShelfView shelfView)
	{
		super();
		this.shelfView = shelfView;
	}
	
	@Override
	protected final Object doInBackground(Object[] noop)
	{		
		return this.shelfView.cache.removeNovel(this.shelfView.selectedNovel);
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		final Boolean value = (Boolean)result;
		if (value != null && value.booleanValue())
		{
			if (this.shelfView.pendingView != null)
			{
				this.shelfView.fadeOutAnimation.setAnimationListener(new RemoveAnimationListener(this));
				this.shelfView.pendingView.clearAnimation();
				this.shelfView.pendingView.startAnimation(this.shelfView.fadeOutAnimation);
			}
			else
			{
				this.shelfView.refreshShelf();
			}
			this.shelfView.selectedNovel = null;
		}
	}
}
