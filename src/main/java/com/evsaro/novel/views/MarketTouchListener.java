/*
 * Asks the market view to update its floating tab's visibility on each move or release; returning
 * false leaves the touch unconsumed, so normal scrolling still happens.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.View;

final class MarketTouchListener
  implements View.OnTouchListener
{

  final MainMarketView view;

  MarketTouchListener(MainMarketView view)
  {
	this.view = view;
  }

  @Override
public final boolean onTouch(View view, MotionEvent event)
  {
    if(event.getAction() == MotionEvent.ACTION_MOVE
    		|| event.getAction() == MotionEvent.ACTION_UP)
      this.view.updateFloatTabVisibility();
    return false;
  }
}
