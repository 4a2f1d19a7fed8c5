/*
 * Feeds MainSearchView's hotWords list to a grid, one keyword TextView per cell, reading the list
 * at each call rather than keeping a copy.
 */
package com.evsaro.novel.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;

final class SearchKeywordAdapter extends BaseAdapter {

	final MainSearchView searchView;

	SearchKeywordAdapter(MainSearchView msv) {
		super();
		searchView = msv;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the grid asks for no cells.
		return searchView.hotWords == null ? 0 : searchView.hotWords.size();
	}

	@Override
	public final Object getItem(int position) {
		return searchView.hotWords == null ? null : searchView.hotWords.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Called only for positions below getCount, so hotWords is non-null here; each entry is
		// cast to String.
		String keyword = (String) searchView.hotWords.get(position);
		KeywordViewHolder vh;
		// A recycled cell already holds its holder in its tag, so inflation and the view lookup
		// happen once per cell.
		if (convertView == null) {
			convertView = MainSearchView.inflate(searchView.getContext(),
					R.layout.search_grid_item_view, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.search_keyword);
			vh = new KeywordViewHolder(this);
			vh.keywordText = textView;
			convertView.setTag(vh);
		} else {
			vh = (KeywordViewHolder) convertView.getTag();
		}
		vh.keywordText.setText(keyword);
		return convertView;
	}
}
