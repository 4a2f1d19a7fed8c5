package com.evsaro.novel.views;

/**
 * Fired when the list stops scrolling, and when a drag of the fast scroll thumb starts or stops.
 */
public interface PageEventListener {
  void onScrollStop();
  
  void onDragStop();
  
  void onDragStart();
}
