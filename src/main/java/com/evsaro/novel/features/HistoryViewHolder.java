/*
 * Keeps a history row's account and delete TextViews so getView need not look them up again.
 */
package com.evsaro.novel.features;

import android.widget.TextView;

final class HistoryViewHolder {
    TextView accountView;
    TextView deleteView;
    final LoginActivity owner;

    HistoryViewHolder(LoginActivity owner) {
        this.owner = owner;
    }
}
