/*
 * When the watched view loses focus, closes the account dropdown and goneBlank, then moves focus
 * to passwordInput.
 */
package com.evsaro.novel.features;

import android.view.View;

final class HideOnFocusLostListener implements View.OnFocusChangeListener {
    final LoginActivity owner;

    HideOnFocusLostListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            owner.numberList.setVisibility(View.GONE);
            owner.goneBlank.setVisibility(View.GONE);
            owner.passwordInput.requestFocus();
        }
    }
}
