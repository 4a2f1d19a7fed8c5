/*
 * Receives the tab view and the index of the selected tab.
 */
package com.evsaro.novel.views;

public interface TabSelectListener {
  void onTabSelected(TabView tabView, int index);
}
