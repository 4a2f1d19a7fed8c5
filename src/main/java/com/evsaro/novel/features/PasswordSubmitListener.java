/*
 * Starts login when the keyboard's Send action or the Enter key fires, applying the same checks as
 * EditorSubmitListener.
 */
package com.evsaro.novel.features;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class PasswordSubmitListener implements TextView.OnEditorActionListener {
    final LoginActivity owner;

    PasswordSubmitListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId,
                                        KeyEvent event) {
        // Enter comes as IME_NULL with both a down and an up event; filtering on down or null
        // makes login run once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_NULL) {
                owner.login();
                // Returning true consumes the action, so the keyboard's default handling does not
                // also run.
                return true;
            }
        }
        return false;
    }
}
