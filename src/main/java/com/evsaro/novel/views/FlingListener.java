/*
 * Receives the direction code FlingDetector computes when a gesture ends.
 */
package com.evsaro.novel.views;

public interface FlingListener
{
  void onFling(int direction);
}
