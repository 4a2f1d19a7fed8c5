/*
 * Hides the keyboard on every touch event, moves included, without consuming it, so scrolling and
 * taps still reach the view.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class SearchViewTouchListener
  implements View.OnTouchListener
{

  final MainSearchView owner;

  SearchViewTouchListener(MainSearchView view)
  {
	this.owner = view;
  }

  @Override
public final boolean onTouch(View view, MotionEvent event)
  {
    this.owner.hideKeyboard(view);
    return false;
  }
}
