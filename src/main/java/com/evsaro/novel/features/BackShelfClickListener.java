/*
 * Click listener that makes its CategoryPage dispatch action 8455 with a bundle whose "backshelf"
 * flag is true.
 */
package com.evsaro.novel.features;

import android.os.Bundle;
import android.view.View;

final class BackShelfClickListener implements View.OnClickListener {
    final CategoryPage owner;

    BackShelfClickListener(CategoryPage categoryPage) {
        this.owner = categoryPage;
    }

    @Override
    public final void onClick(View view) {
        Bundle extras = new Bundle();
        extras.putBoolean("backshelf", true);
        this.owner.dispatchAction(8455, extras);
    }
}
