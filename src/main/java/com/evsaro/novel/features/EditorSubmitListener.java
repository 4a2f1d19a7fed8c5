/*
 * Starts login when the keyboard's Send action or the Enter key fires on a text view.
 */
package com.evsaro.novel.features;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorSubmitListener implements TextView.OnEditorActionListener {
    final LoginActivity owner;

    EditorSubmitListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter arrives as IME_NULL with both a down and an up KeyEvent; acting on down or a null
        // event calls login once per press.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_NULL) {
                owner.login();
                return true;
            }
        }
        return false;
    }
}
