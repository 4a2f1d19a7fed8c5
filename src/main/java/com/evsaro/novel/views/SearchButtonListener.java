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
    // Starts a search with whatever the owner holds.
    this.owner.resetSearch();
  }
}
