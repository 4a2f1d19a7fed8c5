/*
 * A click hides the account dropdown and goneBlank, leaving the click listener on loginAll as it
 * is.
 */
package com.evsaro.novel.features;

import android.view.View;

final class HidePanelClickListener implements View.OnClickListener {
    final LoginActivity owner;

    HidePanelClickListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.numberList.setVisibility(View.GONE);
        owner.goneBlank.setVisibility(View.GONE);
    }
}
