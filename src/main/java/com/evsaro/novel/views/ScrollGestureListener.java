/*
 * Consumes double taps and confirmed single taps on a BaseHorizontalScrollView by returning true,
 * and does nothing else with them.
 */
package com.evsaro.novel.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
  final BaseHorizontalScrollView view;
  
  public ScrollGestureListener(BaseHorizontalScrollView view) {
    this.view = view;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event) {
    return true;
  }
  
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event) {
    return true;
  }
}
