package com.evsaro.novel.views;

import android.view.View;

final class SearchButtonListener
  implements View.OnClickListener
{

  final MainSearchView owner;

  SearchButtonListener(MainSearchView view)
  {
	this.owner = view;
  }

  @Override
public final void onClick(View view)
  {
    // The back button of the results: returns to the keywords.
    this.owner.resetSearch();
  }
}
