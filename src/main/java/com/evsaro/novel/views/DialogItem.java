/*
 * Pairs a dialog part's text with the TextView that shows it; both start null.
 */
package com.evsaro.novel.views;

import android.widget.TextView;

final class DialogItem {
  final BaseDialog owner;
  
  public TextView textView;
  
  public String text;
  
  public DialogItem(BaseDialog owner) {
    this.owner = owner;
    this.textView = null;
    this.text = null;
  }
}
