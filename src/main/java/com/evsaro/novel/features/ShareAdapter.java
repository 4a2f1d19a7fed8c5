package com.evsaro.novel.features;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaro.novel.R;
import com.evsaro.novel.views.RadioSelectListener;

import java.util.List;

public final class ShareAdapter extends StringListAdapter implements RadioSelectListener {
    final SettingsFragment owner;
    private List items2;

    public ShareAdapter(SettingsFragment settingsFragment) {
        super(settingsFragment.getContext());
        this.owner = settingsFragment;
    }

    public final void setItems2(List items2) {
        this.items2 = items2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(owner.getContext(), R.layout.shareitem, null);
            holder = new ShareItemHolder(owner);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.label = (TextView) convertView.findViewById(R.id.item_label);

            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }

        if (items2 != null) {
            ShareItem item = (ShareItem) items2.get(position);
            holder.label.setText(item.label);
            holder.icon.setImageDrawable(item.icon);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        return items2 == null ? 0 : items2.size();
    }

    @Override
    public final Object getItem(int position) {
        return items2 == null ? null : (ShareItem) items2.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onRadioSelected(int position) {
        List list = this.items2;
        ShareItem item = null;

        if (list == null) {
            return;
        }

        item = (ShareItem) this.items2.get(position);
        if (item != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage(item.packageName);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format(owner.content, new Object[]{this.owner.Url}));

            shareIntent.setType("text/plain");
            this.owner.getContext().startActivity(shareIntent);
        }
    }
}
