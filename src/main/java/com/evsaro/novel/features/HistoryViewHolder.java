package com.evsaro.novel.features;

import android.widget.TextView;

final class HistoryViewHolder {
    TextView keywordView;
    TextView deleteView;
    final LoginActivity owner;

    private HistoryViewHolder(LoginActivity owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; it just reaches the private constructor.
     */
    HistoryViewHolder(LoginActivity owner, byte unused) {
        this(owner);
    }
}
