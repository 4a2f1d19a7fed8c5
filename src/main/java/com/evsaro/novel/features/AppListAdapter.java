/*
 * Feeds a list of BannerItem entries to an Android list, inflating one row layout per item and
 * reusing rows through an AppItemHolder kept in each row's tag. setItems copies the caller's
 * entries into an internal list. getView reads from that list by position and binds each entry's
 * icon, name and description.
 */
package com.evsaro.novel.features;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.notification.BannerItem;
import com.evsaro.novel.views.MainSearchView;

import java.util.ArrayList;
import java.util.List;

final class AppListAdapter extends BaseAdapter {
    private List items;
    final AppSquareActivity owner;

    AppListAdapter(AppSquareActivity appSquareActivity) {
        owner = appSquareActivity;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later structural changes to that
     * list don't reach the adapter. The internal list is created on the first call and reused
     * after that. Callers still need to notify the list that the data changed.
     */
    public final void setItems(List items) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : (BannerItem) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder = null;
        BannerItem app = (BannerItem) items.get(position);
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a holder tag. Otherwise the holder is read back from the
        // recycled row's tag.
        if (convertView == null) {
            convertView = MainSearchView.inflate(owner.getContext(),
                    R.layout.app_square_item, null);
            holder = new AppItemHolder(owner);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.description = (TextView) convertView.findViewById(R.id.app_desc);

            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }

        // The icon bitmap is requested from the item on every bind, recycled rows included.
        holder.icon.setImageBitmap(app.loadIcon(owner.context));
        holder.name.setText(app.getName());
        holder.description.setText(app.getDescription());

        return convertView;
    }
}
