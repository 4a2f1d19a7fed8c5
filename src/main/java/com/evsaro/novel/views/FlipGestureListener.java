/*
 * Turns gestures on a PageFlipper into flipper calls and debug log lines. A tap-up sends its
 * coordinates to handleTouchPoint. A scroll sends the first touch point and the horizontal
 * distance to updateDrag, then asks for a redraw through postInvalidate. Double taps are consumed
 * with no action, and the other callbacks log or keep the default behavior.
 */
package com.evsaro.novel.views;

import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
  final PageFlipper flipper;
  
  public FlipGestureListener(PageFlipper flipper) {
    this.flipper = flipper;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event) {
    Log.d("PageFlipper", "onDoubleTap");
    return true;
  }
  
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event) {
    Log.d("PageFlipper", "onSingleTapConfirmed");
    return super.onSingleTapConfirmed(event);
  }
  
  @Override
  public final boolean onSingleTapUp(MotionEvent event) {
    Log.d("PageFlipper", "onSingleTapUp");
    // This runs on tap-up rather than on confirmation, so the first tap of a double tap also
    // reaches the flipper.
    this.flipper.handleTouchPoint(new PointF(event.getX(), event.getY()));
    return true;
  }
  
  @Override
  public final void onLongPress(MotionEvent event) {
    Log.d("PageFlipper", "onLongPress");
    super.onLongPress(event);
  }
  
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (Math.abs(distanceX) >= 0.0F) {
      // e1 is the down event that began the scroll. distanceX is the change since the previous
      // onScroll call, positive when the finger moves left.
      this.flipper.updateDrag(true, new PointF(e1.getX(), e1.getY()), distanceX);
      this.flipper.postInvalidate();
      return true;
    } 
    return false;
  }
  
  @Override
  public final boolean onDoubleTapEvent(MotionEvent event) {
    return super.onDoubleTapEvent(event);
  }
  
  @Override
  public final boolean onDown(MotionEvent event) {
    Log.d("PageFlipper", "onDown");
    return super.onDown(event);
  }
  
  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return super.onFling(e1, e2, velocityX, velocityY);
  }
  
  @Override
  public final void onShowPress(MotionEvent event) {
    super.onShowPress(event);
  }
}
