/*
 * Caches the keyword TextView of one grid cell so SearchKeywordAdapter can reuse recycled cells.
 */
package com.evsaro.novel.views;

import android.widget.TextView;

/**
 * ViewHolder.
 */
public final class KeywordViewHolder {

	TextView keywordText;

	final SearchKeywordAdapter adapter;

	public KeywordViewHolder(SearchKeywordAdapter ska) {
		adapter = ska;
	}
}
