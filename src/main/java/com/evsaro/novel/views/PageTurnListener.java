package com.evsaro.novel.views;

/**
 * Callback pair fired around a page turn.
 */
public interface PageTurnListener {
  void onStart();
  
  void onStop();
}
