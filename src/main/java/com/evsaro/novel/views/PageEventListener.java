package com.evsaro.novel.views;

/**
 * Fired when a page turn starts, ends or is cancelled.
 */
public interface PageEventListener {
  void onTurnStart();
  
  void onTurnEnd();
  
  void onTurnCancel();
}
