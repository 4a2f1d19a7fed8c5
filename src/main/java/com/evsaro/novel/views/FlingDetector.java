/*
 * Turns a finished touch gesture into a fling direction. trackEvent adds each event to a lazily
 * obtained VelocityTracker; on ACTION_UP it reports a direction code to the listener and recycles
 * the tracker so the next gesture starts empty.
 */
package com.evsaro.novel.views;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class FlingDetector
{
  private VelocityTracker velocityTracker = null;
  private final static int SNAP_VELOCITY = 500;
  private FlingListener listener = null;
  private final int maxFlingVelocity;

  public FlingDetector()
  {
    maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
  }

  public final void setFlingListener(FlingListener l)
  {
    listener = l;
  }

  public final void trackEvent(MotionEvent event)
  {
    if(velocityTracker == null)
      velocityTracker = VelocityTracker.obtain();
    velocityTracker.addMovement(event);
    if(event.getAction() == MotionEvent.ACTION_UP)
    {
      // Velocity is in pixels per second, capped at the system's maximum fling speed.
      velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
      final int vX = (int)velocityTracker.getXVelocity();
      final int vY = (int)velocityTracker.getYVelocity();
      if(listener != null)
      {
    	// 0 none, 1 right, 2 left, 3 up, 4 down
    	int result = 0;
        // Horizontal speed is checked first, so a diagonal fling with vX 600 and vY 900 reports
        // right.
        if(vX > SNAP_VELOCITY)
        	result = 1;
        else if(vX < -SNAP_VELOCITY)
        	result = 2;
        else if(vY > SNAP_VELOCITY)
        	result = 4;
        else if(vY < -SNAP_VELOCITY)
        	result = 3;
        listener.onFling(result);
      }if(velocityTracker != null)
      {
        velocityTracker.recycle();
        velocityTracker = null;
      }
    }
  }
}
