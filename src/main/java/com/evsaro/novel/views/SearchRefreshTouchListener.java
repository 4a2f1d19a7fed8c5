/*
 * When a touch is released, refreshes the search view's smartbox with false; the event is never
 * consumed, so the view still handles it.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class SearchRefreshTouchListener
  implements View.OnTouchListener
{

  final MainSearchView owner;

  SearchRefreshTouchListener(MainSearchView view)
  {
	this.owner = view;
  }

  @Override
public final boolean onTouch(View view, MotionEvent event)
  {
    if(event.getAction() == MotionEvent.ACTION_UP)
    {
      this.owner.refreshSmartbox(false);
    }
    return false;
  }
}
