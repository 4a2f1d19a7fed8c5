/*
 * Removes one remembered account from the history dropdown when its delete view is touched. It
 * refreshes the list, hides numberList once it is empty, and has LoginManager drop that account's
 * uid.
 */
package com.evsaro.novel.features;

import android.view.MotionEvent;
import android.view.View;

import com.evsaro.novel.login.LoginManager;

final class DeleteHistoryItemListener implements View.OnTouchListener {
    final HistoryAdapter adapter;
    final HistoryItem item;

    DeleteHistoryItemListener(HistoryAdapter historyAdapter, HistoryItem item) {
        this.adapter = historyAdapter;
        this.item = item;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN (or a null event) acts, so one touch gesture removes the item once. If
        // remove returns false, nothing further happens and the touch is not consumed.
        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean success = adapter.items.remove(item);
            adapter.notifyDataSetChanged();
            if (success) {
                if (adapter.items.size() == 0) {
                    adapter.owner.numberList.setVisibility(View.GONE);
                }
                LoginManager.getInstance().removeUid(item.text);
                return true;
            }
        }
        return false;
    }
}
