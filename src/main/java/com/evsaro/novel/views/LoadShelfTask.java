/*
 * Loads the recent novels from the shelf cache on a background thread and hands them to the shelf
 * on the UI thread. The first load creates the NovelShelfAdapter and attaches it to the list view;
 * later loads swap the new list into the existing adapter.
 */
package com.evsaro.novel.views;

import android.os.AsyncTask;

import java.util.List;

final class LoadShelfTask extends AsyncTask
{
	final MainShelfView shelfView;

	LoadShelfTask(MainShelfView shelfView)
	{
		super();
		this.shelfView = shelfView;
	}

	@Override
	protected final Object doInBackground(Object[] noop)
	{
		return this.shelfView.cache.getRecentNovels();
	}

	@Override
	protected final void onPostExecute(Object novels)
	{
		final List list = (List)novels;
		if (this.shelfView.shelfAdapter == null)
		{
			this.shelfView.shelfAdapter = new NovelShelfAdapter(this.shelfView, this.shelfView.getContext(), list);
			this.shelfView.shelfView.setAdapter(this.shelfView.shelfAdapter);
		}
		else
		{
			this.shelfView.shelfAdapter.setNovels(list);
		}
		// Edit mode is left once the shelf is empty
		if ((list == null || list.isEmpty()) && this.shelfView.editMode == MainShelfView.EDIT_MODE_DELETE)
		{
			this.shelfView.exitEditMode();
			// Notified again after leaving edit mode, so that rows are rebuilt with the new
			// editMode.
			this.shelfView.shelfAdapter.notifyDataSetChanged();
			this.shelfView.sendToHandler(1287, null);
		}
	}
}
