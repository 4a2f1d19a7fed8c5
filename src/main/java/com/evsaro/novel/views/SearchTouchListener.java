/*
 * Hides the soft keyboard when the attached view is touched, returning false so the view still
 * handles the touch.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {

	final MainSearchView searchView;
	SearchTouchListener(MainSearchView msv) {
		searchView=msv;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		searchView.hideKeyboard(v);
		return false;
	}

}
