/*
 * Receives scale, offset and page changes reported by a slider.
 */
package com.evsaro.novel.views;

public interface SliderListener {
  void onScaleChanged(float scale);
  
  void onOffsetChanged(int offset);
  
  void onPageChanged(int page);
}
