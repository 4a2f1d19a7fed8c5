package com.evsaro.novel.views;

/**
 * Told when a finished turn found no page after, or before, the pages the flipper holds.
 */
public interface PageTurnListener {
  void onNoNextPage();
  
  void onNoPreviousPage();
}
