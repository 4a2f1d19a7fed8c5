/*
 * Starts a search when the keyboard's enter or done action fires in the search box, hiding the
 * keyboard first.
 */
package com.evsaro.novel.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

// 搜索框actionId监听。
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	final EditText editText;
	final MainSearchView searchView;

	SearchEditorActionListener(MainSearchView msv, EditText et) {
		searchView = msv;
		editText = et;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// KeyEvent may be null when 'done' action invoked.
		if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
				&& (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE)) {
			searchView.hideKeyboard(editText);
			searchView.searchFromInput(editText);
			// Returning true marks the action as handled; key-up events and other action ids
			// return false and are left to the editor.
			result = true;
		}
		return result;
	}

}
