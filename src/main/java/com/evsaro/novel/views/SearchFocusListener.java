/*
 * Hides the search view's keyboard, passing the stored icon view, whenever the watched view loses
 * focus; gaining focus does nothing here.
 */
package com.evsaro.novel.views;

import android.view.View;
import android.widget.ImageView;

final class SearchFocusListener
  implements View.OnFocusChangeListener
{

  final MainSearchView owner;
  final ImageView icon;

  SearchFocusListener(MainSearchView view, ImageView icon)
  {
	this.owner = view;
    this.icon = icon;
  }

  @Override
public final void onFocusChange(View view, boolean hasFocus)
  {
    if(!hasFocus)
    {
      this.owner.hideKeyboard(icon);
    }
  }
}
