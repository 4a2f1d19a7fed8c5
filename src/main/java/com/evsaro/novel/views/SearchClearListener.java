/*
 * Clears the search box on click, refocuses it with the keyboard shown, refreshes the smartbox
 * with true and resets the remembered last query to empty.
 */
package com.evsaro.novel.views;

import android.view.View;
import android.widget.EditText;

final class SearchClearListener
  implements View.OnClickListener
{

  final MainSearchView owner;
  final EditText input;

  SearchClearListener(MainSearchView view, EditText input)
  {
	this.owner = view;
    this.input = input;
  }

  @Override
public final void onClick(View view)
  {
    input.setText("");
    input.requestFocus();
    this.owner.showKeyboard(input);
    this.owner.refreshSmartbox(true);
    this.owner.lastQuery = "";
  }
}
