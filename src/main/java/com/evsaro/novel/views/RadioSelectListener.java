/*
 * Receives the list position of the row the user picked.
 */
package com.evsaro.novel.views;

public interface RadioSelectListener {
  void onRadioSelected(int position);
}
