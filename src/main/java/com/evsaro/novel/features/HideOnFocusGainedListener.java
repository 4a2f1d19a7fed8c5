/*
 * Closes the account dropdown and goneBlank when the watched view gains focus; losing focus
 * changes nothing.
 */
package com.evsaro.novel.features;

import android.view.View;

final class HideOnFocusGainedListener implements View.OnFocusChangeListener {
    final LoginActivity owner;

    HideOnFocusGainedListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.numberList.setVisibility(View.GONE);
            owner.goneBlank.setVisibility(View.GONE);
        }
    }
}
