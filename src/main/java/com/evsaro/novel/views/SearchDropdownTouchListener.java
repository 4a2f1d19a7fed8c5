/*
 * On a finger-down anywhere on the view it is attached to, hides the smartbox suggestion list if
 * it is showing.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class SearchDropdownTouchListener implements View.OnTouchListener {

	final MainSearchView searchView;

	SearchDropdownTouchListener(MainSearchView msv) {
		searchView = msv;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (searchView.resultSmartboxList.getVisibility() == View.VISIBLE)
				searchView.resultSmartboxList.setVisibility(View.GONE);
			break;
		}
		// Returning false lets the touched view go on handling the event as usual.
		return false;
	}

}
