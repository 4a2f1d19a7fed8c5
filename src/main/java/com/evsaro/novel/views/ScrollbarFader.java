/*
 * Fades out a FastScrollView's scroll thumb. The first run starts a 500 ms fade; each run then
 * repaints only the thumb's rectangle while alpha stays above zero, and once it reaches zero ends
 * the fade and hides the thumb.
 */
package com.evsaro.novel.views;

import android.os.SystemClock;

public final class ScrollbarFader
  implements Runnable
{
  long duration;
  long startTime;
  boolean active;
  final FastScrollView scrollView;

  public ScrollbarFader(FastScrollView scrollView)
  {
    this.scrollView = scrollView;
  }

  // Alpha falls linearly from 255 to 0 over the fade duration
  final int getAlpha()
  {
    if(!active)
    return 255;

    long now = SystemClock.uptimeMillis();
    // For example, 250 ms into a 500 ms fade: 255 - 63750 / 500 = 255 - 127 = 128.
    return now <= startTime + duration ?
    		(int)(255L - (255L * (now - startTime)) / duration)
    		: 0;
  }

  @Override
public final void run()
  {
    if(!active)
    {
      duration = 500L;
      startTime = SystemClock.uptimeMillis();
      active = true;
      scrollView.invalidate();
    }
    if(getAlpha() > 0)
    {
      int y = scrollView.thumbY;
      int width = scrollView.getWidth();
      scrollView.invalidate(width - scrollView.thumbWidth, y, width, y + scrollView.thumbHeight);
      return;
    } else
    {
      active = false;
      scrollView.hideThumb();
      return;
    }
  }
}
