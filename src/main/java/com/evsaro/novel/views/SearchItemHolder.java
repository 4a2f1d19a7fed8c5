/*
 * Row holder for SearchSuggestionAdapter, kept as the view tag; item is the keyword the row
 * currently shows.
 */
package com.evsaro.novel.views;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchItemHolder
{
	final SearchSuggestionAdapter owner;
	SearchKeyword item;
	TextView wordView;
	ImageView iconView;

	SearchItemHolder(SearchSuggestionAdapter owner)
	{
		super();
		this.owner = owner;
	}
}
