/*
 * Click listener that sends its CategoryPage back by calling the page's goBack on every click.
 */
package com.evsaro.novel.features;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final CategoryPage owner;

    BackClickListener(CategoryPage categoryPage) {
        this.owner = categoryPage;
    }

    @Override
    public final void onClick(View view) {
        this.owner.goBack();
    }
}
