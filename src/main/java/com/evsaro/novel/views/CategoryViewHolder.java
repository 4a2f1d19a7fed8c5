/*
 * Caches one category row's label view and the category last bound to it.
 */
package com.evsaro.novel.views;

import android.widget.TextView;

final class CategoryViewHolder {

	TextView nameView;
	Category category;
	
	@SuppressWarnings("unused")
	final MainMarketView owner;

	CategoryViewHolder(MainMarketView owner) {
	    this.owner = owner;
	}
}
