/*
 * Keeps MainSearchView in step with the search box on each text change. It records the trimmed
 * text as lastQuery, and when text is present it shows the clear button and asks for suggestions.
 * When the box becomes empty it clears the suggestions, cancels the pending request, hides the
 * progress bar of the current mode and refreshes the suggestion list.
 */
package com.evsaro.novel.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsaro.novel.features.utils.AppConfig;

// 搜索框文字变化监听。
final class SearchTextWatcher implements TextWatcher {

	final EditText editText;
	final ImageView clearButton;
	final MainSearchView searchView;

	SearchTextWatcher(MainSearchView msv,
			EditText et, ImageView iv) {
		searchView = msv;
		editText = et;
		clearButton = iv;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Text made only of spaces trims to empty and is handled as a cleared box.
		String keyword = editText.getText().toString().trim();
		searchView.lastQuery = keyword;
		if (keyword.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
			if (!searchView.loading) {
				// Suggestions are loaded for the typed text, in the initial state and outside
				// it.
				searchView.requestSmartbox(keyword);
			}
		} else {
			if (searchView.smartboxResults != null)
				searchView.smartboxResults.clear();
			AppConfig.cancelRequest(4378);
			// Mode 0 uses searchProgress; any other mode uses resultProgress.
			if (searchView.mode == 0) {
				searchView.searchProgress.setVisibility(View.GONE);
			} else {
				searchView.resultProgress.setVisibility(View.GONE);
			}
			searchView.refreshSmartbox(true);
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

}
