/*
 * One remembered account string, shown and deleted through the history dropdown.
 */
package com.evsaro.novel.features;

public final class HistoryItem {
    final LoginActivity owner;
    public String text;

    public HistoryItem(LoginActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }
}
