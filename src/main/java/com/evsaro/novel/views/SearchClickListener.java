/*
 * Click handler for the search icon: it hides the soft keyboard, runs a search on the EditText's
 * text through MainSearchView, then increments a StatsCounters counter.
 */
package com.evsaro.novel.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsaro.novel.stats.StatsCounters;

final class SearchClickListener implements View.OnClickListener {

	final MainSearchView searchView;
	final ImageView imageView;
	final EditText editText;
	
	SearchClickListener(MainSearchView msv, ImageView v, EditText et) {
		searchView=msv;
		imageView=v;
		editText=et;
	}
	
	@Override
	public final void onClick(View v) {
		searchView.hideKeyboard(imageView);
		searchView.searchFromInput(editText);
		StatsCounters.incrementBookmarkCount(4);
	}
}
