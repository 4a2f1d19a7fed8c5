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
	/**
	 * Catalog adapter over ChapterInfo items; setItems copies into its own list, so later changes
	 * to the source list are not seen.
	 */
	final NovelCoverActivity reader;
	List items = new ArrayList();
	private LayoutInflater inflater;

	public ChapterListAdapter(NovelCoverActivity paramNovelCoverActivity)
	{
		super();
		this.reader = paramNovelCoverActivity;		
		inflater = (LayoutInflater)paramNovelCoverActivity.getContext().getSystemService("layout_inflater");
	}

	public final void setItems(List paramList)
	{
		// Null clears the list rather than being ignored.
		this.items.clear();
		if (paramList!=null)
		{
			this.items.addAll(paramList);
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
		ChapterViewHolder localChapterViewHolder = null;
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.chapter_item, null);
			localChapterViewHolder =new ChapterViewHolder(this.reader, (byte)0);
			localChapterViewHolder.chapterName = ((TextView) convertView
					.findViewById(R.id.chapter_name));
			convertView.setTag(localChapterViewHolder);
		}else
			localChapterViewHolder = (ChapterViewHolder) convertView.getTag();
		ChapterInfo localChapterInfo = (ChapterInfo) this.items.get(position);
		// Rows with a null entry or empty title keep whatever text the recycled view last showed.
		if ((localChapterInfo != null)
				&& (!TextUtils.isEmpty(localChapterInfo.title)))
			localChapterViewHolder.chapterName.setText(localChapterInfo.title.trim());
		return convertView;
		
	}
}
