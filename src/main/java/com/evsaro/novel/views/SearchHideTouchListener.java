/*
 * On a touch down, hides the smartbox list if it is showing; returning false lets the touched view
 * still handle the event.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class SearchHideTouchListener
  implements View.OnTouchListener
{

  final MainSearchView owner;

  SearchHideTouchListener(MainSearchView view)
  {
	this.owner = view;
  }

  @Override
public final boolean onTouch(View view, MotionEvent event)
  {
    if(event.getAction() == MotionEvent.ACTION_DOWN && this.owner.smartboxList.getVisibility() == View.VISIBLE)
        this.owner.smartboxList.setVisibility(View.GONE);
    return false;
  }
}
