/*
 * Supplies the cover page's catalog list with one row per chapter, showing each chapter's trimmed
 * title. setItems replaces the contents with the entries of the given list. Rows are recycled, and
 * each keeps its ChapterViewHolder in the view tag.
 */
package com.evsaro.novel.features;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.cache.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节Catalog列表Adapter
 * 
 */
class ChapterListAdapter extends BaseAdapter
{
	final NovelCoverActivity coverPage;
	List items = new ArrayList();
	private LayoutInflater inflater;

	public ChapterListAdapter(NovelCoverActivity coverPage)
	{
		super();
		this.coverPage = coverPage;		
		inflater = (LayoutInflater)coverPage.getContext().getSystemService("layout_inflater");
	}

	/**
	 * A null list leaves the adapter empty. The handler calls notifyDataSetChanged itself after
	 * each call here.
	 */
	public final void setItems(List chapters)
	{
		this.items.clear();
		if (chapters!=null)
		{
			this.items.addAll(chapters);
		}
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChapterViewHolder holder = null;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.chapter_item, null);
			holder =new ChapterViewHolder(this.coverPage);
			holder.chapterName = ((TextView) convertView
					.findViewById(R.id.chapter_name));
			convertView.setTag(holder);
		}else
			holder = (ChapterViewHolder) convertView.getTag();
		ChapterInfo chapter = (ChapterInfo) this.items.get(position);
		// A null chapter or an empty title skips setText, so a recycled row keeps whatever text it
		// showed before.
		if ((chapter != null)
				&& (!TextUtils.isEmpty(chapter.title)))
			holder.chapterName.setText(chapter.title.trim());
		return convertView;
		
	}
}
