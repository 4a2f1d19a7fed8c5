/*
 * Receives the integer value tied to the dialog button that was pressed.
 */
package com.evsaro.novel.views;

public interface DialogListener {
  void onDialogButton(int value);
}
