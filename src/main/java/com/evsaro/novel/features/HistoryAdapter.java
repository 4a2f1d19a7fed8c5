/*
 * Backs the account-history dropdown, inflating the useritem layout for each row and caching its
 * two TextViews in a HistoryViewHolder. DeleteHistoryItemListener edits items directly and calls
 * notifyDataSetChanged.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.views.MainMarketView;

import java.util.ArrayList;
import java.util.List;

final class HistoryAdapter extends BaseAdapter {
    /**
     * Raw List of HistoryItem; getView casts each element, so any other type throws
     * ClassCastException.
     */
    List items;
    final LoginActivity owner;

    public HistoryAdapter(LoginActivity owner) {
        this.owner = owner;
        items = new ArrayList();
    }

    public final void setItems(List items) {
        // A null list is ignored; otherwise the elements are copied in, and no
        // notifyDataSetChanged is issued here.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift when an item is removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = MainMarketView.inflate(owner.getContext(), R.layout.useritem, null);
            HistoryViewHolder holder = new HistoryViewHolder(owner);
            holder.accountView =
                    (TextView) convertView.findViewById(R.id.useritem);
            holder.deleteView =
                    (TextView) convertView.findViewById(R.id.clearitem);
            convertView.setTag(holder);
        }
        final HistoryViewHolder holder = (HistoryViewHolder) convertView
                .getTag();
        final HistoryItem item = (HistoryItem) items.get(position);
        holder.accountView.setText(item.text);
        // A new listener replaces the old one, since a recycled row would otherwise delete the
        // item it showed before.
        holder.deleteView
                .setOnTouchListener(new DeleteHistoryItemListener(this, item));
        return convertView;
    }
}
